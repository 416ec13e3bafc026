/*
 * Selection listener that writes the text before the first ';' of the chosen item into a
 * one-element array shared with its creator. The creator reads the latest choice from
 * selectedValue[0].
 */
package app.ui;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

public final class FirstTokenSelectListener implements AdapterView.OnItemSelectedListener {

    public final String[] selectedValue;

    public FirstTokenSelectListener(String[] selectedValue) {
        this.selectedValue = selectedValue;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        Object item = adapter.getItem(position);
        // For example, item text "A1;Widget" stores "A1", and text with no ';' is stored whole.
        String[] tokens = item.toString().split(";");
        String firstToken = tokens[0];
        selectedValue[0] = firstToken;
    }

    /**
     * Clearing the selection leaves the last stored value in place.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
