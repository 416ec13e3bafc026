package app.ui;

import android.content.DialogInterface;

import app.core.CodeLabel;

import com.lanterex.mobile.KelebekActivity;

/** Sets the variant picked in the count's variant dialog on the selected line. */
public final class KelebekVariantSelectListener implements DialogInterface.OnClickListener {
    public final KelebekActivity activity;
    public final CodeLabel[] items;

    public KelebekVariantSelectListener(KelebekActivity activity, CodeLabel[] items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.entries.get(activity.selectedPosition).variantRef = items[which].code;
        activity.itemAdapter.notifyDataSetChanged();
        dialog.dismiss();
    }
}
