/*
 * Turns the documents checked in a table into a list of lines to check on InvoiceCheckActivity.
 * onClick collects the references of the checked rows and rejects selections whose rows differ in
 * their fifth column, and in mode 1 it also rejects more than one document. It then loads the
 * first document's header from TEMP_CONTROLLED_DISPATCH and hands a line query with the
 * TEMP_DISPATCH_CHECK table name to a JsonFetchTask. DispatchLoadCallback reads that table into
 * activity.items and binds it to the list, and QuantityInputClickListener opens a quantity dialog
 * for a tapped line. The callback and the click listener share items, so list positions must stay
 * equal to item indexes.
 */
package com.lanterex.mobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import app.ui.AppUtils;
import app.ui.StringHelper;

public final class DispatchConfirmListener implements DialogInterface.OnClickListener {
    public final InvoiceCheckActivity activity;
    /**
     * Each data row must hold a CheckBox at child 0 and TextViews at children 1 and 4, or the
     * casts in onClick throw ClassCastException; children that are not TableRows are skipped.
     */
    public final TableLayout table;
    /**
     * layout and the two scroll views may be null; once the line load has started, onClick empties
     * each one that is set, together with the table.
     */
    public final LinearLayout layout;
    public final ScrollView scrollView;
    public final HorizontalScrollView horizontalScrollView;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // refcodes gets each checked reference followed by a comma, refcust keeps the fifth-column
        // value of the first checked row, and hasError turns true as soon as a later checked row
        // has a different value.
        String refcodes = "";
        String refcust = null;
        boolean hasError = false;
        // Row 0 is the header; collect the checked document references
        for (int siparisSayi = 1; siparisSayi < this.table.getChildCount(); siparisSayi++) {
            View child = this.table.getChildAt(siparisSayi);
            if (child instanceof TableRow) {
                TableRow row = (TableRow) child;
                if (((CheckBox) row.getChildAt(0)).isChecked()) {
                    refcodes = StringHelper.builder(refcodes)
                            .append(((TextView) row.getChildAt(1)).getText().toString().trim()).append(",").toString();
                    if (refcust == null) {
                        refcust = ((TextView) row.getChildAt(4)).getText().toString().trim();
                    } else if (!refcust.equals(((TextView) row.getChildAt(4)).getText().toString().trim())) {
                        hasError = true;
                    }
                }
            }
        }

        if (refcodes.length() > 0) {
            // 44 is the char code of ',', so rows 12 and 15 give "12,15," before the cut and
            // "12,15" after it; the length guard matters because lastIndexOf returns -1 on an
            // empty string and substring would then throw.
            refcodes = refcodes.substring(0, refcodes.lastIndexOf(44));
        }

        InvoiceCheckActivity activity = this.activity;
        // After this toast hasError stays true, so the last branch reopens the document selection
        // instead of loading lines.
        if (refcodes.length() > 0 && hasError) {
            AppUtils.showToast(activity, "Farklı cariler seçilmiş !..");
        }

        // Mode 1 accepts one document only: any comma past index 0 means at least two references,
        // as in "12,15", whose comma sits at index 2.
        if (refcodes.length() > 0 && !hasError && activity.state.mode == 1 && refcodes.indexOf(44) > 0) {
            AppUtils.showToast(activity, "Lütfen tek belge seçiniz !..");
            hasError = true;
        }

        if (refcodes.length() > 0 && !hasError) {
            // Each part is parsed as an int, so a non-numeric reference throws
            // NumberFormatException out of onClick; only the first id, such as 12 from "12,15",
            // selects the header row.
            refcodes = toIdList(refcodes);
            Integer refNo = Integer.valueOf(refcodes.split(",")[0]);
            // The header is replaced even when no row matches, and in that case none of the fields
            // below are set on it.
            activity.header = new InvoiceCheckActivity.InvoiceHeader();
            Cursor cursor = activity.database.runRawQuery("SELECT * FROM TEMP_CONTROLLED_DISPATCH WHERE Referans_No="
                    .concat(String.valueOf(refNo)));
            if (cursor.moveToFirst()) {
                activity.header.invoiceId = refNo;
                activity.header.clientRef = cursor.getInt(cursor.getColumnIndex("CLIENTREF"));
                activity.header.salesmanRef = cursor.getInt(cursor.getColumnIndex("SALESMANREF"));
                activity.header.payDefRef = cursor.getInt(cursor.getColumnIndex("PAYDEFREF"));
                activity.header.reportRate = cursor.getDouble(cursor.getColumnIndex("REPORTRATE"));
                cursor.getDouble(cursor.getColumnIndex("REPORTNET"));
                activity.header.trCurrency = cursor.getInt(cursor.getColumnIndex("TRCURR"));
                activity.header.trRate = cursor.getDouble(cursor.getColumnIndex("TRRATE"));
                cursor.getDouble(cursor.getColumnIndex("TRNET"));
                activity.header.genExcType = cursor.getInt(cursor.getColumnIndex("GENEXCTYP"));
                activity.header.lineExcType = cursor.getInt(cursor.getColumnIndex("LINEEXCTYP"));
                activity.header.shipAgentCode = cursor.getString(cursor.getColumnIndex("SHPAGNCOD"));
                activity.header.eInvoiceType = cursor.getInt(cursor.getColumnIndex("EINVOICE"));
            }
            cursor.close();

            // Type 1 reads invoice lines, otherwise the remaining quantities of order lines
            String sql = activity.state.mode == 1
                    ? StringHelper.concat("SELECT ISNULL(GNTOTST.ONHAND,0) ONHAND, L.LOGICALREF LINEID, L.PARENTLNREF LINEPARENTID, L.DISCPER, I.LOGICALREF ITEMREF, I.CODE, I.NAME, I.SPECODE, I.SPECODE2, I.SPECODE3, L.AMOUNT, L.DELVRYCODE, L.SPECODE LINESPECODE, U.CODE UNITCODE, L.UOMREF, L.PRICE, L.VAT, L.USREF, L.UINFO1, L.UINFO2, L.VATINC, L.LINEEXP, L.VARIANTREF, L.LINETYPE, F.LOGICALREF ORFICHEID ,L.REPORTRATE, L.PRCURR, L.PRRATE, L.TRRATE, L.TRCURR, L.PRPRICE FROM LG_FFF_DD_STLINE L WITH (NOLOCK) LEFT JOIN LG_FFF_ITEMS I WITH (NOLOCK) ON I.LOGICALREF = L.STOCKREF INNER JOIN LG_FFF_DD_INVOICE F WITH (NOLOCK) ON F.LOGICALREF = L.INVOICEREF LEFT JOIN LG_FFF_UNITSETL U WITH (NOLOCK) ON U.LOGICALREF = L.UOMREF LEFT OUTER JOIN LV_FFF_DD_GNTOTST GNTOTST WITH (NOLOCK) ON GNTOTST.STOCKREF = l.STOCKREF AND GNTOTST.INVENNO=L.SOURCEINDEX WHERE F.LOGICALREF IN (",
                    refcodes, ") ORDER BY L.INVOICELNNO")
                    : StringHelper.concat("SELECT ISNULL(GNTOTST.ONHAND,0) ONHAND, L.LOGICALREF LINEID, L.PARENTLNREF LINEPARENTID, L.DISCPER, I.LOGICALREF ITEMREF, I.CODE, I.NAME, I.SPECODE, I.SPECODE2, I.SPECODE3, L.AMOUNT, L.DELVRYCODE, L.SPECODE LINESPECODE, U.CODE UNITCODE, L.UOMREF, L.PRICE, L.VAT, L.USREF, L.UINFO1, L.UINFO2, L.VATINC, L.LINEEXP, L.VARIANTREF, L.LINETYPE, F.LOGICALREF ORFICHEID ,L.REPORTRATE, L.PRCURR, L.PRRATE, L.TRRATE, L.TRCURR, L.PRPRICE "
                    .replace("L.AMOUNT", "(amount - shIppedamount) WAIT"),
                    "FROM LG_FFF_DD_ORFLINE L WITH (NOLOCK) LEFT JOIN LG_FFF_ITEMS I WITH (NOLOCK) ON I.LOGICALREF = L.STOCKREF INNER JOIN LG_FFF_DD_ORFICHE F WITH (NOLOCK) ON F.LOGICALREF = L.ORDFICHEREF LEFT JOIN LG_FFF_UNITSETL U WITH (NOLOCK) ON U.LOGICALREF = L.UOMREF LEFT OUTER JOIN LV_FFF_DD_GNTOTST GNTOTST WITH (NOLOCK) ON GNTOTST.STOCKREF = l.STOCKREF AND GNTOTST.INVENNO=L.SOURCEINDEX WHERE F.LOGICALREF IN (",
                    refcodes, ") ORDER BY L.LINENO_");
            // The order-line query reuses the invoice-line column list with L.AMOUNT rewritten to
            // (amount - shIppedamount) WAIT, so its quantity column is named WAIT, and the
            // callback reads that instead of AMOUNT; each query keeps the documents' line order
            // and filters on the ids in refcodes.
            try {
                // DispatchLoadCallback reads the same TEMP_DISPATCH_CHECK name that is given here,
                // so the two must stay in step.
                JsonFetchTask task = new JsonFetchTask(activity, sql, "TEMP_DISPATCH_CHECK", true);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                task.listener = new DispatchLoadCallback(this);
            } catch (Exception | OutOfMemoryError e) {
                // If creating or starting the task fails, onClick returns before any view is
                // cleared, so the document table stays on screen.
                return;
            }

            if (this.layout != null) {
                this.layout.removeAllViews();
            }

            // The table is always cleared, header row included, whatever happens to the other
            // views.
            this.table.removeAllViews();
            if (this.scrollView != null) {
                this.scrollView.removeAllViews();
            }

            if (this.horizontalScrollView != null) {
                this.horizontalScrollView.removeAllViews();
            }
        } else {
            // Reached when nothing was checked or a check failed, and sends the user back to
            // choosing documents.
            activity.showDocumentSelection();
        }
    }

    /**
     * Rebuilds a comma list as trimmed integers, so " 12, 015" becomes "12,15"; an empty or
     * non-numeric part throws NumberFormatException.
     */
    private static String toIdList(String refcodes) {
        StringBuilder ids = new StringBuilder();
        for (String part : refcodes.split(",")) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(Integer.parseInt(part.trim()));
        }
        return ids.toString();
    }

    public DispatchConfirmListener(HorizontalScrollView horizontalScrollView, LinearLayout layout, ScrollView scrollView,
            TableLayout table, InvoiceCheckActivity activity) {
        this.activity = activity;
        this.table = table;
        this.layout = layout;
        this.scrollView = scrollView;
        this.horizontalScrollView = horizontalScrollView;
    }

    /**
     * Runs when the fetch task reports back; when active is false it does nothing, and the earlier
     * items, adapter and list stay as they were.
     */
    public static final class DispatchLoadCallback implements JsonFetchTask.ResultListener {
        public final DispatchConfirmListener owner;

        public DispatchLoadCallback(DispatchConfirmListener owner) {
            this.owner = owner;
        }

        @Override
        public final void onResult(boolean active) {
            if (active) {
                DispatchConfirmListener owner = this.owner;
                // items is replaced by a new list rather than cleared, so lines from an earlier
                // load never mix with these.
                owner.activity.items = new ArrayList<>();
                InvoiceCheckActivity activity = owner.activity;
                Cursor cursor = activity.database.runRawQuery("SELECT * FROM TEMP_DISPATCH_CHECK");
                try {
                    while (cursor.moveToNext()) {
                        // The quantity column follows the query chosen in onClick: AMOUNT in mode
                        // 1, WAIT for order lines.
                        String amountColumn = "WAIT";
                        if (activity.state.mode == 1) {
                            amountColumn = "AMOUNT";
                        }
                        // Only lines with a quantity above zero and LINETYPE 0 or 1 are kept; an
                        // order line with 5 ordered and 5 shipped has WAIT 0 and is skipped, so
                        // list positions count kept lines only.
                        if (cursor.getDouble(cursor.getColumnIndex(amountColumn)) > 0.0
                                && (cursor.getInt(cursor.getColumnIndex("LINETYPE")) == 0
                                || cursor.getInt(cursor.getColumnIndex("LINETYPE")) == 1)) {
                            ArrayList<InvoiceCheckActivity.InvoiceLine> lines = activity.items;
                            Double amount = cursor.getDouble(cursor.getColumnIndex(amountColumn));
                            // Every line starts with scanned and original amounts of 0.0, which
                            // the quantity dialog shows as "0.0".
                            Double scannedAmount = 0.0;
                            Double originalAmount = 0.0;
                            String code = cursor.getString(cursor.getColumnIndex("CODE"));
                            String name = cursor.getString(cursor.getColumnIndex("NAME"));
                            String unitCode = cursor.getString(cursor.getColumnIndex("UNITCODE"));
                            Integer uomRef = cursor.getInt(cursor.getColumnIndex("UOMREF"));
                            Integer itemRef = cursor.getInt(cursor.getColumnIndex("ITEMREF"));
                            Integer lineId = cursor.getInt(cursor.getColumnIndex("LINEID"));
                            Double price = cursor.getDouble(cursor.getColumnIndex("PRICE"));
                            Double vat = cursor.getDouble(cursor.getColumnIndex("VAT"));
                            Integer usRef = cursor.getInt(cursor.getColumnIndex("USREF"));
                            Double uInfo1 = cursor.getDouble(cursor.getColumnIndex("UINFO1"));
                            Double uInfo2 = cursor.getDouble(cursor.getColumnIndex("UINFO2"));
                            Integer vatInc = cursor.getInt(cursor.getColumnIndex("VATINC"));
                            String lineExp = cursor.getString(cursor.getColumnIndex("LINEEXP"));
                            Double reportRate = cursor.getDouble(cursor.getColumnIndex("REPORTRATE"));
                            Integer prCurr = cursor.getInt(cursor.getColumnIndex("PRCURR"));
                            Double prRate = cursor.getDouble(cursor.getColumnIndex("PRRATE"));
                            Double trRate = cursor.getDouble(cursor.getColumnIndex("TRRATE"));
                            Double trCurr = cursor.getDouble(cursor.getColumnIndex("TRCURR"));
                            Double onHand = cursor.getDouble(cursor.getColumnIndex("ONHAND"));
                            Double prPrice = cursor.getDouble(cursor.getColumnIndex("PRPRICE"));
                            Integer variantRef = cursor.getInt(cursor.getColumnIndex("VARIANTREF"));
                            cursor.getInt(cursor.getColumnIndex("LINEPARENTID"));
                            cursor.getDouble(cursor.getColumnIndex("DISCPER"));
                            Integer orderRef = cursor.getInt(cursor.getColumnIndex("ORFICHEID"));
                            String spe1 = cursor.getString(cursor.getColumnIndex("SPECODE"));
                            String spe2 = cursor.getString(cursor.getColumnIndex("SPECODE2"));
                            String spe3 = cursor.getString(cursor.getColumnIndex("SPECODE3"));
                            String delVatCode = cursor.getString(cursor.getColumnIndex("DELVRYCODE"));
                            String spe = cursor.getString(cursor.getColumnIndex("LINESPECODE"));
                            Integer lineType = cursor.getInt(cursor.getColumnIndex("LINETYPE"));
                            // The argument order must match the InvoiceLine constructor;
                            // neighbouring arguments such as price and vat are both Double, so the
                            // compiler would not catch a swap.
                            lines.add(new InvoiceCheckActivity.InvoiceLine(amount, scannedAmount, originalAmount, code,
                                    name, unitCode, uomRef, itemRef, lineId, price, vat, usRef, uInfo1, uInfo2, vatInc,
                                    lineExp, reportRate, prCurr, prRate, trRate, trCurr, onHand, prPrice, variantRef,
                                    orderRef, spe1, spe2, spe3, delVatCode, spe, lineType));
                        }
                    }
                } finally {
                    // The cursor is closed in finally, so it is released even if a column read
                    // throws.
                    cursor.close();
                }

                ArrayList<InvoiceCheckActivity.InvoiceLine> lines = activity.items;
                Context applicationContext = activity.getApplicationContext();
                // List positions must equal indexes in items, because
                // QuantityInputClickListener looks lines up by position.
                activity.itemAdapter = new InvoiceCheckActivity.ItemRowAdapter(lines, applicationContext);
                // Every active result sets a new adapter and a new click listener, replacing those
                // from any earlier load.
                activity.listView.setAdapter(activity.itemAdapter);
                activity.listView.setOnItemClickListener(new QuantityInputClickListener(this));
            }
        }
    }

    /**
     * Opens a quantity dialog for the tapped line when hasRight grants right 62 to the current
     * salesman, and otherwise shows a toast.
     */
    public static final class QuantityInputClickListener implements AdapterView.OnItemClickListener {
        public final DispatchLoadCallback callback;

        public QuantityInputClickListener(DispatchLoadCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            DispatchLoadCallback callback = this.callback;
            boolean allowed = callback.owner.activity.database.hasRight(HomeActivity.currentSalesman.code, 62);
            InvoiceCheckActivity activity = callback.owner.activity;
            if (allowed) {
                // The position indexes items directly, which relies on the adapter showing
                // that list unfiltered and in order.
                InvoiceCheckActivity.InvoiceLine line = activity.items.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                LinearLayout layout = new LinearLayout(activity);
                // Orientation 0 is horizontal, so the field and both buttons share one row; -1 and
                // -2 in the layout params are MATCH_PARENT and WRAP_CONTENT.
                layout.setOrientation(0);
                layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2, 1.0F));
                layout.setGravity(128);
                layout.setPadding(2, 2, 2, 2);
                // With a weight sum of 1.0, the field's 0.5 and each button's 0.25 split the row
                // width into a half and two quarters.
                layout.setWeightSum(1.0F);
                TextView title = new TextView(activity);
                title.setText("Miktar Girişi");
                title.setPadding(40, 40, 40, 40);
                // 17 is Gravity.CENTER, which centres the title text.
                title.setGravity(17);
                EditText amountText = new EditText(activity);
                amountText.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 0.5F));
                // 8194 is TYPE_CLASS_NUMBER combined with TYPE_NUMBER_FLAG_DECIMAL, giving a
                // numeric keyboard that accepts a decimal point.
                amountText.setInputType(8194);
                amountText.setHint("Miktar Giriniz");
                // Prefills the line's scanned amount, such as 3.0, and selects it so that typing
                // replaces the whole value.
                amountText.setText(line.scannedAmount.equals(Double.valueOf(0.0)) ? "0.0" : String.valueOf(line.scannedAmount));
                amountText.setSelectAllOnFocus(true);
                amountText.selectAll();
                layout.addView(amountText);
                Button plusButton = new Button(activity);
                plusButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 0.25F));
                plusButton.setText("+");
                plusButton.setOnClickListener(new IncrementClickListener(amountText));
                Button minusButton = new Button(activity);
                minusButton.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 0.25F));
                minusButton.setText("-");
                minusButton.setOnClickListener(new DecrementClickListener(amountText));
                // Minus is added before plus, so the row reads field, minus, plus even though plus
                // was built first.
                layout.addView(minusButton);
                layout.addView(plusButton);
                builder.setView(layout);
                builder.setCustomTitle(title);
                // The dialog is not cancelable, so back presses and outside touches do not close
                // it; only its two buttons do.
                builder.setCancelable(false);
                builder.setNegativeButton("Vazgeç", new DismissClickListener());
                // AmountDialogListener gets the same field and the same InvoiceLine object that is
                // held in items.
                builder.setPositiveButton("Uygula", new AmountDialogListener(activity, amountText, line));
                builder.create().show();
            } else {
                AppUtils.showToast(activity, "Miktar giriş yetkiniz bulunmammaktadır !.. ");
            }
        }
    }
}
