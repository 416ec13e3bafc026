package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.MaterialsActivity;

/** The price dialog's customer choice ("Bu Müşteri" / "Tüm Müşteriler"). */
public final class MaterialNameSelectedListener implements AdapterView.OnItemSelectedListener {
    public final MaterialsActivity activity;

    public MaterialNameSelectedListener(MaterialsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.selectedClientType = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
