/*
 * Spinner listener that copies the trimmed label of the chosen CodeLabel into the activity's
 * groupCode.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;

import app.core.CodeLabel;

import com.lanterex.mobile.FastPos.ItemSelectActivity;

// Stores the trimmed label of the selected spinner entry as the activity's group code.
public final class CashSpinnerListener implements android.widget.AdapterView.OnItemSelectedListener {

    public final ItemSelectActivity activity;

    public CashSpinnerListener(ItemSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every adapter item must be a CodeLabel or the cast throws; the label is trimmed before
        // it is stored.
        Object selectedLabel = parent.getAdapter().getItem(position);
        CodeLabel selected = (CodeLabel) selectedLabel;
        String code = selected.label.trim();
        this.activity.groupCode = code;
    }

    /**
     * With nothing selected, the previously stored groupCode stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
