/*
 * Spinner selection handler that writes the text before the first ';' of the selected item into
 * slot 0 of a caller-owned array, from which the caller reads the choice.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class UnitSelectListener implements AdapterView.OnItemSelectedListener {
    public final String[] selected;

    /**
     * The array is kept by reference, not copied, and needs at least one slot.
     */
    public UnitSelectListener(String[] selected) {
        this.selected = selected;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        String data = parent.getAdapter().getItem(i).toString();
        selected[0] = data.split(";")[0];
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
