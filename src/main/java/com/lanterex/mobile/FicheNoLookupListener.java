/*
 * Click handler for a BtPrint4 button that fetches the number the server assigned to a fiche
 * identified by its GUID. It needs the device to be online, and it works on STFICHE when
 * formModule is 3 and on INVOICE otherwise. The fiche's GUID is read locally under the TRCODE and
 * EINVOICE filter; if there is none, nothing happens. A JsonFetchTask runs the server query into
 * TEMP_EDEVLET, and FicheNoUpdateCallback applies the result.
 */
package com.lanterex.mobile;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import app.ui.AppUtils;

public final class FicheNoLookupListener implements View.OnClickListener {

    public final BtPrint4 activity;
    public final Button button;

    public FicheNoLookupListener(BtPrint4 parent, Button button) {
        this.activity = parent;
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        if (!MyApplication.syncState.enabled) {
            AppUtils.showToast(this.activity, "Cihaz çevrimdışı !.. ");
            return;
        }
        BtPrint4 host = this.activity;
        Integer moduleCode = host.formModule;
        String tableName = moduleCode.intValue() == 3 ? "STFICHE" : "INVOICE";
        BarposDatabase db = host.db;
        String logicalRef = String.valueOf(host.ficheRef);
        String guid = db.queryString(tableName, "GUID", "TRCODE IN (7,8) AND EINVOICE IN (1,2) AND LOGICALREF=?", new String[]{logicalRef});
        if (guid != null && guid.length() != 0) {
            BarposDatabase db2 = host.db;
            String firmName = db2.getDbName();
            // %s becomes the database name, ".dbo.LG_FFF_DD_" and the table. For example, a
            // database named ABC with INVOICE gives ABC.dbo.LG_FFF_DD_INVOICE; the GUID is matched
            // with LIKE after quoting.
            String sql = String.format("SELECT FICHENO FROM %s WITH (NOLOCK) WHERE GUID LIKE " + AppUtils.quote(guid), firmName + ".dbo.LG_FFF_DD_" + tableName);
            JsonFetchTask task = new JsonFetchTask(this.activity, sql, "TEMP_EDEVLET", true);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            task.listener = new FicheNoUpdateCallback(this, tableName);
        }
    }
}
