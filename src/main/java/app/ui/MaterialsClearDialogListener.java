/*
 * Dialog button listener for the materials screen: it removes all children from the given table
 * and scroll view, has the activity rebuild its list through componentedReloadList, then dismisses
 * the dialog. The reload runs after the views are emptied and before the dialog closes.
 */
package app.ui;

import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.lanterex.mobile.MaterialsActivity;

public final class MaterialsClearDialogListener implements DialogInterface.OnClickListener {
    public final MaterialsActivity activity;
    public final TableLayout table;
    public final ScrollView scrollView;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.table.removeAllViews();
        this.scrollView.removeAllViews();
        int i2 = MaterialsActivity.DEFAULT_MODE;
        this.activity.componentedReloadList();
        dialogInterface.dismiss();
    }

    public MaterialsClearDialogListener(MaterialsActivity materialsActivity, TableLayout tableLayout, ScrollView scrollView) {
        this.activity = materialsActivity;
        this.table = tableLayout;
        this.scrollView = scrollView;
    }
}
