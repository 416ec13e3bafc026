/*
 * Copies the chosen spinner item's text unchanged into the owner's outputType. When the selection
 * is cleared, the last value stays in place.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.Sorgulama;

public final class SorgulamaSelectionListener
        implements AdapterView.OnItemSelectedListener {
    public final Sorgulama owner;

    public SorgulamaSelectionListener(Sorgulama owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        String selectedItem = adapterView.getItemAtPosition(pos).toString();
        owner.outputType = selectedItem;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
