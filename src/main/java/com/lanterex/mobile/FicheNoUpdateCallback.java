/*
 * Completion handler for FicheNoLookupListener's fetch. After a successful fetch, it reads FICHENO
 * from TEMP_EDEVLET with no filter. An empty value asks the user to retry. Otherwise it shows the
 * number on the button in green and writes it into the local fiche row.
 */
package com.lanterex.mobile;

import android.graphics.Color;
import android.widget.Button;

import app.ui.AppUtils;
import app.ui.StringHelper;

public final class FicheNoUpdateCallback implements JsonFetchTask.ResultListener {

    public final FicheNoLookupListener parent;
    public final String tableName;

    public FicheNoUpdateCallback(FicheNoLookupListener parent, String tableName) {
        this.parent = parent;
        this.tableName = tableName;
    }

    @Override
    public final void onResult(boolean success) {
        if (!success) {
            return;
        }
        FicheNoLookupListener listener = this.parent;
        BarposDatabase db = listener.activity.db;
        String ficheNo = db.queryString("TEMP_EDEVLET", "FICHENO", "", null);
        BtPrint4 activity = listener.activity;
        // An empty FICHENO leaves the button and the local row unchanged.
        if (ficheNo == "" || ficheNo.length() == 0) {
            AppUtils.showToast(activity, "Tekrar Deneyiniz ...");
        } else {
            Button target = listener.button;
            target.setText(ficheNo);
            target.setBackgroundColor(Color.GREEN);
            BarposDatabase db2 = activity.db;
            StringBuilder sb = new StringBuilder("UPDATE ");
            // Single quotes are doubled for the SQL literal, so AB'1 is stored as 'AB''1'. With
            // INVOICE and ficheRef 42, the statement ends in WHERE LOGICALREF=42.
            StringHelper.appendAll(sb, this.tableName, " SET FICHENO='", ficheNo.replace("'", "''"), "' WHERE LOGICALREF=");
            sb.append(String.valueOf(activity.ficheRef));
            db2.execSql(sb.toString());
        }
    }
}
