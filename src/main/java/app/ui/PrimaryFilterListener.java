/*
 * Spinner listener that stores the text before the first semicolon of the chosen item as the
 * materials screen's specCode4 filter.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.MaterialsActivity;

public final class PrimaryFilterListener implements AdapterView.OnItemSelectedListener {
    public final MaterialsActivity activity;

    public PrimaryFilterListener(MaterialsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // An item whose text is "A1;Red" stores "A1"; text without a semicolon is stored whole.
        activity.specCode4 =
                parent.getAdapter().getItem(position).toString().split(";")[0];
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
