/*
 * Sets the owner's exportType from the chosen spinner text: 1 when the text contains "Dikey" and 2
 * for anything else. It logs the value; clearing the selection leaves it unchanged.
 */
package app.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.Sorgulama;

public final class OrientationSelectionListener
        implements AdapterView.OnItemSelectedListener {
    public final Sorgulama owner;

    public OrientationSelectionListener(Sorgulama owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        String selectedItem = adapterView.getItemAtPosition(pos).toString();
        // For example, "Dikey" gives 1, while "Yatay" or any other text gives 2.
        owner.exportType = selectedItem.contains("Dikey") ? 1 : 2;
        Log.e("dur", String.valueOf(owner.exportType));
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
