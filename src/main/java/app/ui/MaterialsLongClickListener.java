/*
 * Turns on multi-select on the materials list with a long press, but only outside select mode and
 * when a document type is set: it sets showCheckBoxes, makes the cbAll, vwAll and
 * linearLayoutSeleced views visible, and notifies the adapter so rows are rebound after the flag
 * changes.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.MaterialsActivity;
import com.lanterex.mobile.R;

public final class MaterialsLongClickListener implements AdapterView.OnItemLongClickListener {
    public final MaterialsActivity activity;

    public MaterialsLongClickListener(MaterialsActivity materialsActivity) {
        this.activity = materialsActivity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
        MaterialsActivity materialsActivity = this.activity;
        if (!materialsActivity.selectMode) {
            if (materialsActivity.documentType != null) {
                materialsActivity.showCheckBoxes = true;
                materialsActivity.findViewById(R.id.cbAll).setVisibility(View.VISIBLE);
                materialsActivity.findViewById(R.id.vwAll).setVisibility(View.VISIBLE);
                materialsActivity.findViewById(R.id.linearLayoutSeleced).setVisibility(View.VISIBLE);
                materialsActivity.dataAdapter.notifyDataSetChanged();
            }
        }
        // Always returns true, consuming the long press even when nothing changed, so no item
        // click follows it.
        return true;
    }
}
