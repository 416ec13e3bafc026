/*
 * On click, fetches one firm-document record for picref through a JsonFetchTask into the local
 * TEMP_FIRMDOC table, then loads a bitmap from that table into the dialog's ivReportRectan view.
 */
package com.lanterex.mobile;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

// Rapordaki alan için resim alma
public final class ReportImageClickListener implements View.OnClickListener {
    public final MaterialsActivity activity;
    public final Dialog dialog;
    public final Integer picref;

    @Override
    public void onClick(View v) {
        // Looked up before the task starts so the callback can use the captured view.
        final ImageView iv = dialog.findViewById(R.id.ivReportRectan);
        StringBuilder sql = new StringBuilder("SELECT LDATA FROM ");
        activity.db.appendDbName(sql, ".dbo.LG_FFF_FIRMDOC ITMSM WITH (NOLOCK) WHERE INFOTYP=20 AND DOCTYP=0 AND DOCNR=11 AND INFOREF=");
        // picref is appended as text, so a null picref yields INFOREF=null in the query.
        JsonFetchTask task1 = new JsonFetchTask(activity, sql.append(this.picref).toString(), "TEMP_FIRMDOC", true);
        task1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        task1.listener = new JsonFetchTask.ResultListener() {
            @Override
            public void onResult(boolean success) {
                // Failure or a null bitmap leaves the image view as it was.
                if (success) {
                    Bitmap bmp = activity.imageStore.queryBitmap("TEMP_FIRMDOC", "", null);
                    if (bmp != null) {
                        iv.setImageBitmap(bmp);
                    }
                }
            }
        };
    }

    public ReportImageClickListener(Dialog d, MaterialsActivity activity2, Integer num) {
        this.activity = activity2;
        this.dialog = d;
        this.picref = num;
    }
}
