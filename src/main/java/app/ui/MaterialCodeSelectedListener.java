package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.MaterialsActivity;

public final class MaterialCodeSelectedListener implements AdapterView.OnItemSelectedListener {
    public final MaterialsActivity activity;

    public MaterialCodeSelectedListener(MaterialsActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the text before the first ';' of the chosen item as specCode2 (Özel Kod 2). An item without ';' is
     * stored whole.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String data = parent.getAdapter().getItem(position).toString();
        activity.specCode2 = data.split(";")[0];
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
