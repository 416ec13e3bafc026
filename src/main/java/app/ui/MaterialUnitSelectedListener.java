package app.ui;

import android.view.View;
import android.widget.AdapterView;

import app.core.CodeLabel;

import com.lanterex.mobile.MaterialsActivity;

/** The price dialog's period spinner: the chosen L_CAPIPERIOD number becomes periodNr. */
public final class MaterialUnitSelectedListener implements AdapterView.OnItemSelectedListener {
    public final MaterialsActivity activity;

    public MaterialUnitSelectedListener(MaterialsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.periodNr = ((CodeLabel) parent.getItemAtPosition(position)).code;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
