/*
 * Handles a tap on a row of the materials list. It first cancels the activity's load task if that
 * task is running, then reads the row's LineRecord and takes one of three paths: in select mode it
 * hands the row's name and reference back to the caller and finishes; with a document type it
 * opens line entry for that item; otherwise it opens the item card, but only if the current
 * salesman holds right 64.
 */
package app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import app.core.LineRecord;

import com.lanterex.mobile.HomeActivity;
import com.lanterex.mobile.ItemInfoActivity;
import com.lanterex.mobile.LinesEntryActivity;
import com.lanterex.mobile.MaterialsActivity;

public final class MaterialsItemClickListener implements AdapterView.OnItemClickListener {
    public final MaterialsActivity activity;

    public MaterialsItemClickListener(MaterialsActivity materialsActivity) {
        this.activity = materialsActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        Intent intent;
        MaterialsActivity materialsActivity = this.activity;
        AsyncTask asyncTask = materialsActivity.loadTask;
        // Only a task in RUNNING state is canceled, with interruption; a pending or finished task
        // is left alone.
        if (asyncTask != null && asyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            materialsActivity.loadTask.cancel(true);
        }
        LineRecord lineRecord = (LineRecord) adapterView.getItemAtPosition(i);
        if (!materialsActivity.selectMode) {
            if (materialsActivity.documentType != null) {
                materialsActivity.getWindow().setSoftInputMode(3);
                intent = new Intent(materialsActivity.getApplicationContext(), LinesEntryActivity.class);
                intent.putExtra("ITEMSREF", lineRecord.logicalRef);
                intent.putExtra("CHANGE", false);
                intent.putExtra("LineReference", 0);
                intent.putExtra("DOC", materialsActivity.documentType);
                intent.putExtra("BelgeOdemeId", materialsActivity.paymentRefId);
            } else if (!materialsActivity.db.hasRight(HomeActivity.currentSalesman.code, 64)) {
                AppUtils.showToast(materialsActivity, "Malzeme Kartında Değişiklik Yetkiniz Bulunmamaktadır. !!!");
                return;
            } else {
                intent = new Intent(materialsActivity.getApplicationContext(), ItemInfoActivity.class);
                intent.putExtra("ITEMSREF", lineRecord.logicalRef);
            }
            materialsActivity.startActivity(intent);
            return;
        }
        // The reference is sent as a string under the clcard keys, with result code -1, and the
        // screen finishes.
        Intent intent2 = new Intent();
        intent2.putExtra("clcard_definition_", lineRecord.name);
        intent2.putExtra("clcard_logicalref_", String.valueOf(lineRecord.logicalRef));
        materialsActivity.setResult(-1, intent2);
        materialsActivity.finish();
    }
}
