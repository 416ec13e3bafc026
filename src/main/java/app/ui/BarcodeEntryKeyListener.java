/*
 * Handles Enter or D-pad centre on the barcode entry field of the invoice check screen. It reads
 * an optional typed amount, splits off an "HK" special code, and passes the barcode and amount to
 * the database parser. It then maps the resulting code to a stock item and unit line and adds the
 * converted quantity to that item's list line. A matched line is refreshed and selected; an
 * unmatched barcode plays the notification sound and shows a message. Lines scanned with a special
 * code also get a LineAmount record in activity.amounts.
 */
package app.ui;

import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lanterex.mobile.InvoiceCheckActivity;
import com.lanterex.mobile.R;

import java.util.HashMap;

import app.core.BarcodeReading;
import app.util.CollectionFilter;

/** Adds a scanned barcode's quantity to the matching line of the invoice check list. */
public final class BarcodeEntryKeyListener implements View.OnKeyListener {
    public final InvoiceCheckActivity activity;
    /**
     * Holds the scanned barcode text despite its name; the typed amount is read separately from
     * the etControlCheckAmountEntry view, and both are emptied after each handled scan.
     */
    public final EditText             amountField;

    public BarcodeEntryKeyListener(final InvoiceCheckActivity activity, final EditText amountField) {
        super();
        this.activity = activity;
        this.amountField = amountField;
    }


    @Override
    public final boolean onKey(final View v, final int keyCode,
            final KeyEvent event) {
        // Stays true for every Enter or centre key-down, so presses with an empty barcode field or
        // no adapter yet are swallowed without effect.
        boolean retVal = true;
        final InvoiceCheckActivity activity = this.activity;
        final int NONE = InvoiceCheckActivity.NONE;
        // Key codes 23 and 66 are KEYCODE_DPAD_CENTER and KEYCODE_ENTER; any other key, and any
        // key-up, returns false so normal typing still reaches the field.
        if ((event.getAction() == android.view.KeyEvent.ACTION_DOWN) && (keyCode == 23 || keyCode == 66))
            if (this.amountField.getText().toString().length() != 0 && activity.itemAdapter != null) {
                retVal = true;
                // An empty amount field counts as 1. A comma is read as the decimal point; other
                // non-numeric text shows a message and the key is consumed.
                Double amount = 1d;
                final String txtAmount = ((EditText) activity.findViewById(R.id.etControlCheckAmountEntry))
                        .getText().toString();
                if (!txtAmount.isEmpty())
                    try {
                        // For example " 2,5 " becomes 2.5.
                        amount = Double.valueOf(txtAmount.trim().replace(',', '.'));
                    } catch (final NumberFormatException ex) {
                        activity.showMessage(txtAmount + "\r\n" + "Geçersiz miktar !.. ");
                        return true;
                    }

                String barcode = this.amountField.getText().toString();
                // When amount entry is disabled the typed amount is ignored and 0 is passed to
                // parseScaleBarcode instead.
                final Double amountResult = activity.amountEntryEnabled
                        ? amount.doubleValue()
                        : 0d;
                // the part after "HK" is the line's special code
                String specialCode = "";
                // The check is > 0, so an "HK" at the very start is not split; the first "HK"
                // wins, e.g. "8690001HK55" gives barcode "8690001" and special code "55".
                if (barcode.indexOf("HK") > 0) {
                    specialCode = barcode.substring(barcode.indexOf("HK") + 2);
                    barcode = barcode.substring(0, barcode.indexOf("HK"));
                }
                // From here on result.code and result.amount replace the field text and typed
                // amount, so whatever this parser returns decides both the looked-up code and the
                // added quantity.
                final BarcodeReading result = activity.database.parseScaleBarcode(barcode, amountResult);
                // Shows a message when DuplicateScanPredicate finds an entry for this special code
                // in activity.amounts.
                if (!specialCode.isEmpty() && CollectionFilter.findFirst(activity.amounts,
                        new DuplicateScanPredicate(0, specialCode)) != null)
                    activity.showMessage(specialCode + " bu hareket özel kodu daha önce eklenmiş");
                barcode = result.code;
                final Double quantity = result.amount;
                Integer stockId = null;
                Integer sUnitLineId = null;
                Cursor cursor = null;
                // Any exception during the lookup, or a cursor with no rows, leaves stockId and
                // sUnitLineId null, which leads to the not-found path.
                try {
                    cursor = activity.database.findUnitBarcode(barcode);
                    if (cursor.moveToFirst()) {
                        stockId = cursor.getInt(cursor.getColumnIndex("ITEMREF"));
                        sUnitLineId = cursor.getInt(cursor.getColumnIndex("UNITLINEREF"));
                    }
                    try {
                        cursor.close();
                    } catch (@SuppressWarnings("unused") final Exception ex) {
                    }
                } catch (@SuppressWarnings("unused") final Exception ex) {
                }
                boolean found = false;
                int i = 0;
                if (stockId != null && sUnitLineId != null) {
                    final HashMap<String, Object> packageInfo = activity.database.getItemUnitConversion(stockId, sUnitLineId);
                    // Only the first list line with this stockRef is updated; the break leaves i
                    // at that index for setSelection below.
                    for (i = 0; i < activity.itemAdapter.getCount(); i++)
                        if (stockId.equals(activity.itemAdapter.getItem(i).stockRef)) {
                            found = true;
                            final double stockConversionRatio = AppUtils.ratio((Double) packageInfo.get("CONVFACT1"),
                                    (Double) packageInfo.get("CONVFACT2"));
                            final double stockConvertedQuantity = quantity * stockConversionRatio;
                            final double orderConvRatio = AppUtils.ratio(activity.itemAdapter.getItem(i).uinfo1,
                                    activity.itemAdapter.getItem(i).uinfo2);
                            final double orderConvertedQuantity = activity.itemAdapter.getItem(i).scannedAmount
                                    * orderConvRatio;
                            final double sumAmountOfAllTrans = orderConvertedQuantity + stockConvertedQuantity;
                            // The new scanned amount is (old scannedAmount × line ratio + quantity
                            // × stock-unit ratio) ÷ line ratio, rounded to 5 decimals;
                            // scannedAmount 2, quantity 3, stock ratio 1, line ratio 12 give (24 +
                            // 3) / 12 = 2.25.
                            final Double finalSumAmount = ReportUtils.roundTo(
                                    Double.valueOf(
                                            sumAmountOfAllTrans / AppUtils.ratio(activity.itemAdapter.getItem(i).uinfo1,
                                                    activity.itemAdapter.getItem(i).uinfo2)),
                                    5);
                            // Requested 5 and scanned 2.25 give a difference of 2.75; it turns
                            // negative once more is scanned than requested.
                            final Double diffAmount = activity.itemAdapter.getItem(i).requestedAmount - finalSumAmount;
                            activity.itemAdapter.getItem(i).amountDiff = diffAmount;
                            activity.itemAdapter.getItem(i).scannedAmount = finalSumAmount;
                            // The line keeps only the latest special code, so a scan without one
                            // sets it to empty.
                            activity.itemAdapter.getItem(i).specialCode = specialCode;
                            if (!specialCode.isEmpty()) {
                                InvoiceCheckActivity.LineAmount amountObj = null;
                                // Only the first scan with a given special code creates a
                                // LineAmount; later scans with that code leave activity.amounts
                                // unchanged.
                                for (final InvoiceCheckActivity.LineAmount p : activity.amounts) {
                                    if (!p.specialCode.equals(specialCode))
                                        continue;

                                    amountObj = p;
                                    break;
                                }
                                if (amountObj == null) {
                                    final double mainStockConversionRatio = AppUtils.ratio(
                                            (Double) packageInfo.get("CONVFACT1"), (Double) packageInfo.get("CONVFACT2"));
                                    // The recorded amount is this scan's quantity alone in line
                                    // units, e.g. quantity 3, stock ratio 1 and line ratio 12
                                    // record 0.25.
                                    final double mainStockConvertedQuantity = quantity * mainStockConversionRatio;
                                    final double mainOrderConvRatio = AppUtils
                                            .ratio(activity.itemAdapter.getItem(i).uinfo1,
                                                    activity.itemAdapter.getItem(i).uinfo2);
                                    final double mainOrderConvertedQuantity = mainStockConvertedQuantity
                                            / mainOrderConvRatio;
                                    final Double itemFinalSumAmount = ReportUtils
                                            .roundTo(
                                                    Double.valueOf(mainOrderConvertedQuantity),
                                                    5);
                                    activity.amounts.add(new InvoiceCheckActivity.LineAmount(
                                            activity.itemAdapter.getItem(i).orderTransRef,
                                            specialCode, itemFinalSumAmount.doubleValue()));
                                }
                            }
                            break;
                        }
                }
                // Sound errors are only printed, so a failed ringtone never stops the message and
                // field clearing below.
                if (!found)
                    try {
                        final Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        final Ringtone r = RingtoneManager.getRingtone(activity.getApplicationContext(), notification);
                        r.play();
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    }
                if (found) {
                    activity.itemAdapter.notifyDataSetChanged();
                    activity.listView.setSelection(i);
                } else
                    activity.showMessage(barcode + "\r\n" + "Barkod, Belgede kayıtlı değil !.. ");
                // Cleared whether or not the barcode matched; only the invalid-amount path returns
                // earlier and leaves both fields as typed.
                this.amountField.setText("");
                ((EditText) activity.findViewById(R.id.etControlCheckAmountEntry))
                        .setText("");
            } else
                retVal = true;
        else
            retVal = false;
        return retVal;
    }
}
