/*
 * Shows a read-only detail dialog for one document after its lines have been loaded into the local
 * TEMP_EXAMINATION table. onResult builds a scrollable table from those rows. The digits in
 * docType decide whether each row gets item-line columns or a cheque summary cell. It then starts
 * a second JsonFetchTask for the invoice totals, and when that task reports success it appends
 * four total rows to the same table. The dialog closes only through its button, whose
 * ClearDialogListener empties the table and the scroll view before dismissing.
 */
package com.lanterex.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.ReportUtils;

/**
 * Holds the activity that supplies the context and the database, the document type string that is
 * tested digit by digit, and the LOGICALREF that goes into the totals query.
 */
public final class ExaminationDialogListener implements JsonFetchTask.ResultListener {
    public final CustomerInfoActivity activity;
    public final String docType;
    public final String logicalRef;

    public ExaminationDialogListener(CustomerInfoActivity activity, String docType, String logicalRef) {
        this.activity = activity;
        this.docType = docType;
        this.logicalRef = logicalRef;
    }

    @Override
    public void onResult(boolean success) {
        // A failed load leaves the screen unchanged: no dialog is shown and no totals request is
        // sent.
        if (!success) {
            return;
        }

        // Only types containing 4 are sorted by INVOICELNNO. contains tests for the digit
        // anywhere, so "14" would also sort, while "3" keeps the table's own row order.
        String orderBy = docType.contains("4") ? "ORDER BY INVOICELNNO" : "";
        Cursor cursor = activity.database.queryWritable("SELECT * FROM TEMP_EXAMINATION " + orderBy, null);
        // With no rows, the cursor is closed and nothing is shown, and the totals query is never
        // started.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return;
        }

        final CustomerInfoActivity c = activity;
        AlertDialog.Builder builder = new AlertDialog.Builder(c);

        // The table sits in a horizontal scroller inside a vertical one, so wide rows and long
        // documents can both be scrolled.
        ScrollView scrollView = new ScrollView(c);
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(c);

        final TableLayout table = new TableLayout(c);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        LinearLayout.LayoutParams targetLayoutParams =
                new LinearLayout.LayoutParams(-1, -2);
        table.setOrientation(LinearLayout.VERTICAL);
        table.setLayoutParams(targetLayoutParams);
        table.setGravity(Gravity.CLIP_VERTICAL);
        table.setPadding(2, 2, 2, 2);

        TextView modalName = new TextView(c);
        modalName.setText("Belge Detayı");
        modalName.setPadding(40, 40, 40, 40);
        modalName.setGravity(Gravity.CENTER);
        modalName.setTextSize(20);

        String dt = docType;
        // Document types 3 and 4 are shown as item lines with a header row
        if (dt.contains("4") || dt.contains("3")) {
            TableRow tableHeader = new TableRow(c);
            tableHeader.setBackgroundColor(Color.GRAY);

            TextView tableTypeCol = new TextView(c);
            tableTypeCol.setText("T ");
            tableTypeCol.setTextColor(Color.WHITE);
            tableHeader.addView(tableTypeCol);

            TextView tableCodeCol = new TextView(c);
            tableCodeCol.setText("KODU  ");
            tableCodeCol.setTextColor(Color.WHITE);
            tableHeader.addView(tableCodeCol);

            TextView tableNameCol = new TextView(c);
            tableNameCol.setText("AÇIKLAMA  ");
            tableNameCol.setTextColor(Color.WHITE);
            tableHeader.addView(tableNameCol);

            TextView tableUnitCol = new TextView(c);
            tableUnitCol.setText("BİRİM ");
            tableUnitCol.setTextColor(Color.WHITE);
            tableHeader.addView(tableUnitCol);

            TextView tableAmountCol = new TextView(c);
            tableAmountCol.setText("MİKTAR ");
            tableAmountCol.setTextColor(Color.WHITE);
            tableHeader.addView(tableAmountCol);

            TextView tablePriceCol = new TextView(c);
            tablePriceCol.setText("B.FİYAT ");
            tablePriceCol.setTextColor(Color.WHITE);
            tableHeader.addView(tablePriceCol);

            TextView tableTotalCol = new TextView(c);
            tableTotalCol.setText("TUTAR ");
            tableTotalCol.setTextColor(Color.WHITE);
            tableHeader.addView(tableTotalCol);

            // The header has seven columns, and the total rows added later place their label under
            // B.FİYAT and their amount under TUTAR.
            table.addView(tableHeader);
        }

        // rowColor holds the previous row's colour. Starting at BLACK makes the first row DKGRAY,
        // the second BLACK, the third DKGRAY, and so on.
        int rowColor = Color.BLACK;
        // The do-while always runs at least once because moveToFirst already succeeded, and each
        // pass turns the current cursor row into one TableRow.
        do {
            TableRow tableRow = new TableRow(c);
            if (rowColor == Color.BLACK) {
                tableRow.setBackgroundColor(Color.DKGRAY);
                rowColor = Color.DKGRAY;
            } else {
                tableRow.setBackgroundColor(Color.BLACK);
                rowColor = Color.BLACK;
            }
            // This is the same test as the header, so item rows get seven cells in header order. A
            // docType that also contains 6 gets the cheque cell appended to the same row.
            if (dt.contains("4") || dt.contains("3")) {
                TextView tableTypeCol = new TextView(c);
                tableTypeCol.setText(cursor.getString(cursor.getColumnIndex("TYPE")) + " ");
                tableTypeCol.setTextColor(Color.WHITE);
                tableRow.addView(tableTypeCol);

                TextView tableCodeCol = new TextView(c);
                tableCodeCol.setText(cursor.getString(cursor.getColumnIndex("CODE")) + " ");
                tableCodeCol.setTextColor(Color.WHITE);
                tableRow.addView(tableCodeCol);

                String cellValue = cursor.getString(cursor.getColumnIndex("NAME"));
                // Discount lines show the discount percentage instead of a name
                if (cursor.getInt(cursor.getColumnIndex("LINETYPE")) == 2) {
                    // For example, DISCPER 10 gives the text "İnd. %10.0", because concatenating a
                    // double keeps the ".0".
                    cellValue = "İnd. %" + cursor.getDouble(cursor.getColumnIndex("DISCPER"));
                }
                TextView tableNameCol = new TextView(c);
                tableNameCol.setText(cellValue + " ");
                tableNameCol.setTextColor(Color.WHITE);
                tableRow.addView(tableNameCol);

                TextView tableUnitCol = new TextView(c);
                tableUnitCol.setText(cursor.getString(cursor.getColumnIndex("BIRIM")) + " ");
                tableUnitCol.setTextColor(Color.WHITE);
                tableRow.addView(tableUnitCol);

                TextView tableAmountCol = new TextView(c);
                tableAmountCol.setText(cursor.getString(cursor.getColumnIndex("AMOUNT")) + " ");
                tableAmountCol.setGravity(Gravity.RIGHT);
                tableAmountCol.setTextColor(Color.WHITE);
                tableRow.addView(tableAmountCol);

                TextView tablePriceCol = new TextView(c);
                // PRICE and TOTAL are read through ReportUtils.getDouble and shown with two
                // decimals in the default locale, so 3.14159 becomes 3.14. AMOUNT above keeps its
                // stored text.
                tablePriceCol.setText(String.format("%.2f", ReportUtils.getDouble(cursor, "PRICE")) + " ");
                tablePriceCol.setGravity(Gravity.RIGHT);
                tablePriceCol.setTextColor(Color.WHITE);
                tableRow.addView(tablePriceCol);

                TextView tableTotalCol = new TextView(c);
                tableTotalCol.setText(String.format("%.2f", ReportUtils.getDouble(cursor, "TOTAL")) + " ");
                tableTotalCol.setGravity(Gravity.RIGHT);
                tableTotalCol.setTextColor(Color.WHITE);
                tableRow.addView(tableTotalCol);
            }


            // Type 6 rows hold one multi-line cell per cheque, and no header row is built for this
            // layout.
            if (dt.contains("6")) {
                // substring(0, 10) keeps the first ten characters of the formatted due date, and
                // it throws StringIndexOutOfBoundsException if formatDate returns fewer.
                String cellValue = "Banka :"
                        + cursor.getString(cursor.getColumnIndex("BANKNAME"))
                        + "\nŞube  :"
                        + cursor.getString(cursor.getColumnIndex("BNBRANCHNO"))
                        + "\nBorçlu :"
                        + cursor.getString(cursor.getColumnIndex("OWING"))
                        + "\nVade Tarihi :"
                        + BarposDatabase.formatDate(cursor.getString(cursor.getColumnIndex("DUEDATE")), 1, 2).substring(0, 10)
                        + "\nSeri No :"
                        + cursor.getString(cursor.getColumnIndex("NEWSERINO"))
                        + "\nTutar :"
                        + cursor.getString(cursor.getColumnIndex("AMOUNT"));
                TextView tableCheckCol = new TextView(c);
                tableCheckCol.setText(cellValue);
                tableCheckCol.setTextColor(Color.WHITE);
                tableRow.addView(tableCheckCol);
            }

            table.addView(tableRow);
        } while (cursor.moveToNext());
        // Every value has been copied into views by now, so the cursor can be closed before the
        // totals request starts.
        cursor.close();

        // TOPLAM is the net total minus VAT, so NETTOTAL 118 and TOTALVAT 18 give 100. The aliases
        // are the column names read back from TEMP_ENDTOTAL below.
        StringBuilder sqlBuilder = new StringBuilder("SELECT TOTALDISCOUNTS AS TOPLAMINDIRIM, NETTOTAL-TOTALVAT AS TOPLAM,"
                + "TOTALVAT AS TOPLAMKDV, NETTOTAL AS NET FROM ");
        activity.database.appendDbName(sqlBuilder, ".dbo.LG_FFF_DD_INVOICE WHERE LOGICALREF=");
        String sql = sqlBuilder.append(String.valueOf(logicalRef)).toString();
        // The third argument names TEMP_ENDTOTAL, the table that the listener below queries after
        // a successful fetch.
        JsonFetchTask jsonTask = new JsonFetchTask(activity, sql, "TEMP_ENDTOTAL", true);
        jsonTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        // Append the document totals below the lines once they have been fetched
        jsonTask.listener = new JsonFetchTask.ResultListener() {
            @Override
            public void onResult(boolean b) {
                if (!b) return;
                // Only the first row is used, and the cursor is closed whether or not a row
                // exists.
                Cursor cursor = activity.database.queryWritable("SELECT * FROM TEMP_ENDTOTAL", null);
                if (cursor.moveToFirst()) {
                    // Each value of m picks one total. The switch maps it to the SQL alias read
                    // from the cursor (str) and to the label shown (col), and NET uses its alias
                    // as its label.
                    for (int m = 1; m <= 4; m++) {
                        CustomerInfoActivity c = activity;
                        TableRow tableRow = new TableRow(c);
                        tableRow.setBackgroundColor(Color.GRAY);
                        String col = "";
                        String str = col;
                        switch (m) {
                            case 1:
                                str = "TOPLAMINDIRIM";
                                col = "Toplam İnd.";
                                break;
                            case 2:
                                str = "TOPLAM";
                                col = "Toplam";
                                break;
                            case 3:
                                str = "TOPLAMKDV";
                                col = "Toplam KDV";
                                break;
                            case 4:
                                str = "NET";
                                col = str;
                                break;
                        }
                        // Cells 1 to 5 are blanks and cell 6 carries the label. Together with the
                        // value cell below, the row spans the header's seven columns.
                        for (int k = 1; k <= 6; k++) {
                            TextView col_1 = new TextView(c);
                            if (k == 6) {
                                String placeHolder = col + " ";
                                col_1.setText(placeHolder);
                            } else {
                                col_1.setText(" ");
                            }
                            col_1.setGravity(Gravity.LEFT);
                            col_1.setTextColor(Color.WHITE);
                            tableRow.addView(col_1);
                        }

                        TextView col_1 = new TextView(c);
                        col_1.setText(String.format("%.2f", ReportUtils.getDouble(cursor, str)) + " ");
                        col_1.setGravity(Gravity.RIGHT);
                        col_1.setTextColor(Color.WHITE);
                        tableRow.addView(col_1);
                        // Rows go into the table captured from the enclosing onResult, so they can
                        // appear after the dialog is already showing, below the document lines.
                        table.addView(tableRow);
                    }
                }
                cursor.close();
            }
        };

        horizontalScrollView.addView(table);
        scrollView.addView(horizontalScrollView);
        builder.setView(scrollView);
        builder.setCustomTitle(modalName);
        // The dialog is not cancelable, so Back and taps outside it do not close it, and Kapat is
        // the only way out.
        builder.setCancelable(false);
        String closeText = "Kapat";
        builder.setPositiveButton(closeText, new ExaminationDialogListener.ClearDialogListener(table, scrollView));
        Dialog dialog = builder.create();

        // Any exception from show is printed and swallowed, and the dialog stays unshown.
        try {
            dialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final class ClearDialogListener implements DialogInterface.OnClickListener {
        private final TableLayout layout;
        private final ScrollView scroll;

        ClearDialogListener(TableLayout layout, ScrollView scroll) {
            this.layout = layout;
            this.scroll = scroll;
        }
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Both containers are emptied, which detaches the nested scroller and all rows, and
            // then the dialog is dismissed.
            this.layout.removeAllViews();
            this.scroll.removeAllViews();
            dialogInterface.dismiss();
        }
    }
}
