/*
 * Stores the code part of the chosen spinner item in the activity's specCode3. Clearing the
 * selection leaves the previous code in place.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.MaterialsActivity;

public final class SpecCode3SelectListener
        implements AdapterView.OnItemSelectedListener {
    public final MaterialsActivity activity;

    public SpecCode3SelectListener(MaterialsActivity a) {
        activity = a;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectedType = parent.getAdapter().getItem(position).toString();
        // Yalnızca ilk ';' öncesindeki kodu al.
        String kod = selectedType.split(";")[0];
        // For an item "ABC;Açıklama" this stores "ABC". Text without any ';' is stored whole.
        activity.specCode3 = kod;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // no-op
    }
}
