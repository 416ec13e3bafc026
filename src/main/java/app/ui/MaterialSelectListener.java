package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.MaterialsActivity;

public final class MaterialSelectListener implements AdapterView.OnItemSelectedListener {
    public final MaterialsActivity activity;

    public MaterialSelectListener(MaterialsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        MaterialsActivity t = activity;
        // Stores the item's toString (the last-move type, "Son Satış/Alış Fiyatı"); it keeps its
        // previous value when nothing is selected.
        String text = parent.getItemAtPosition(position).toString();
        t.selectedMoveType = text;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
