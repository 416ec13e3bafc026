/*
 * Spinner listener that keeps the part of the chosen item's text before the first semicolon as the
 * materials screen's specCode5 filter.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.MaterialsActivity;

public final class SecondaryFilterListener implements AdapterView.OnItemSelectedListener {
    public final MaterialsActivity activity;

    public SecondaryFilterListener(MaterialsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // For "B2;Large" this stores "B2"; an item whose text has no semicolon is stored
        // unchanged.
        activity.specCode5 =
                parent.getAdapter().getItem(position).toString().split(";")[0];
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
