/*
 * Shows a customer's balance on a button when the button is tapped. If sync is enabled, it finds
 * the customer reference of the printer's current document in a column chosen by the table name.
 * It then sends a grouped balance query for that customer through JsonFetchTask, which targets the
 * TEMP_BALANCE table. On success it reads those rows back and writes the formatted balance on the
 * button. When sync is off, it only shows a toast.
 */
package com.lanterex.mobile.thermalprinter;

import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import app.ui.AppUtils;

import com.lanterex.mobile.JsonFetchTask;
import com.lanterex.mobile.MyApplication;

// Bakiye butonu fonksiyonları...
public final class BalanceClickListener implements View.OnClickListener {

    public final EscPosPrint printer;
    public final Button button;

    public BalanceClickListener(EscPosPrint c, Button button) {
        this.printer = c;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (MyApplication.syncState.enabled) {
            String strBelgeRef = String.valueOf(printer.documentId);
            // Stays 0 when the table name matches none of the checks below, and then no query is
            // sent. The checks are separate ifs, so a later match replaces an earlier one.
            Integer nCustomerRef = 0;
            if (printer.tableName.contains("INVOICE") || (printer.tableName.contains("STFICHE")) || (printer.tableName.contains("ORFICHE"))) {
                nCustomerRef = printer.database.queryInt(printer.tableName, "CLIENTREF", "LOGICALREF=?", new String[]{strBelgeRef});
            }
            if (printer.tableName.contains("CSROLL")) {
                nCustomerRef = printer.database.queryInt(printer.tableName, "CARDREF", "LOGICALREF=?", new String[]{strBelgeRef});
            }
            if (printer.tableName.contains("KSLINES")) {
                // For this table the reference is read from CLFLINE rows whose SOURCEFREF equals
                // the document id, not from the document table itself.
                String strWhere = "MODULENR=10 AND SOURCEFREF=?";
                nCustomerRef = printer.database.queryInt("CLFLINE", "CLIENTREF", strWhere, new String[]{strBelgeRef});
            }
            if (printer.tableName.contains("CLFICHE")) {
                nCustomerRef = printer.database.queryInt(printer.tableName, "CLCARDREF", "LOGICALREF=?", new String[]{strBelgeRef});
            }
            if (nCustomerRef != 0) {
                // The remote view name is built from the database name. The customer reference is
                // an Integer, so it is concatenated into the SQL directly.
                String qry = String.format("SELECT TOTTYP, SUM(DEBIT)- SUM(CREDIT) BALANCE FROM %s WHERE CARDREF=" + nCustomerRef + " GROUP BY TOTTYP ",
                        printer.database.getDbName() + ".dbo.LV_FFF_DD_GNTOTCL");
                JsonFetchTask task = new JsonFetchTask(printer, qry, "TEMP_BALANCE", true);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                task.listener = new JsonFetchTask.ResultListener() {
                    @Override
                    public void onResult(boolean success) {
                        // On failure nothing changes, and the button keeps its old text.
                        if (!success) return;
                        Cursor c = printer.database.queryWritable("SELECT * FROM TEMP_BALANCE", null);
                        // Stays "0.00" when there are no rows or every balance is zero. If several
                        // non-zero TOTTYP 1 rows come back, the last one read wins.
                        String balance = "0.00";
                        if (c.moveToFirst()) {
                            do {
                                double total = c.getDouble(c.getColumnIndex("BALANCE"));
                                if (total != 0) {
                                    if (c.getInt(c.getColumnIndex("TOTTYP")) == 1) {
                                        // The sign chooses the suffix and the amount is always
                                        // shown as positive. For example, 150.5 gives "150.50 (B)"
                                        // and -150.5 gives "150.50 (A)".
                                        if (total > 0) {
                                            balance = String.format("%.2f", total) + " (B)";
                                        } else {
                                            balance = String.format("%.2f", total * -1) + " (A)";
                                        }
                                    } else if (c.getInt(c.getColumnIndex("TOTTYP")) == 2) {
                                        if (total > 0) {
                                            String.format("%.2f", total);
                                        } else {
                                            String.format("%.2f", total * -1);
                                        }
                                    }
                                }
                            }
                            while (c.moveToNext());
                        }
                        c.close();
                        button.setText(balance);
                    }
                };
            }
        } else {
            AppUtils.showToast(printer, "Cihaz çevrimdışı !.. ");
        }
    }
}
