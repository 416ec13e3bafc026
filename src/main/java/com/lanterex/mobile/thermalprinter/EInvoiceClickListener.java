/*
 * Fetches the server-side slip number for the printer's document and stores it locally. When sync
 * is enabled, it reads the document's GUID, then queries the remote table for FICHENO into
 * TEMP_EDEVLET through JsonFetchTask. On success it shows the number on the button and writes it
 * to the local row.
 */
package com.lanterex.mobile.thermalprinter;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import app.ui.AppUtils;

import com.lanterex.mobile.JsonFetchTask;
import com.lanterex.mobile.MyApplication;

public final class EInvoiceClickListener implements View.OnClickListener {

    public final EscPosPrint printer;
    public final Button button;

    public EInvoiceClickListener(EscPosPrint print, Button button) {
        this.printer = print;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (MyApplication.syncState.enabled) {

            // Belgenin GUID'i ile sunucudaki fiş numarası çekilip yerel kayda yazılır
            EscPosPrint c = printer;
            String strBilTblNo = c.tableName;
            String strBelgeRef = String.valueOf(c.documentId);
            // A GUID is found only for documents with TRCODE 7 or 8 and EINVOICE 1 or 2. Otherwise
            // the click ends silently.
            String strWhere = ("TRCODE IN (7,8) AND EINVOICE IN (1,2) AND LOGICALREF=?");
            String[] strParams = {strBelgeRef};
            String strGuid = c.database.queryString(strBilTblNo, "GUID", strWhere, strParams);
            if ((strGuid == null) || (strGuid.length() == 0)) return;

            String qry = String.format(
                    "SELECT FICHENO FROM %s WITH (NOLOCK) WHERE GUID LIKE " + AppUtils.quote(strGuid),
                    c.database.getDbName() + ".dbo.LG_FFF_DD_" + strBilTblNo);
            JsonFetchTask task = new JsonFetchTask(c, qry, "TEMP_EDEVLET", true);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            task.listener = new JsonFetchTask.ResultListener() {
                @Override
                public void onResult(boolean success) {
                    if (!success) return;
                    String strFicheNo = printer.database.queryString("TEMP_EDEVLET", "FICHENO", "", null);
                    EscPosPrint c = printer;
                    if ((strFicheNo == "") || (strFicheNo.length() == 0)) {
                        AppUtils.showToast(c, "Tekrar Deneyiniz ...");
                        return;
                    }
                    button.setText(strFicheNo);
                    // Single quotes are doubled for the SQL literal, so A'B is stored as A''B.
                    c.database.execSql("UPDATE " + strBilTblNo + " SET FICHENO='" + strFicheNo.replace("'", "''") + "' WHERE LOGICALREF=" + String.valueOf(c.documentId));
                }
            };
        } else {
            AppUtils.showToast(printer, "Cihaz çevrimdışı !.. ");
        }
    }
}
