/*
 * Spinner selection handler that stores the text before the first ';' of the selected item in the
 * activity's groupCode, so "A01;Food" sets "A01"; an item without ';' is stored whole.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.MaterialsActivity;

public final class GroupCodeSelectListener implements AdapterView.OnItemSelectedListener {
    public final MaterialsActivity activity;

    public GroupCodeSelectListener(MaterialsActivity activity) {
        this.activity = activity;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String data = parent.getAdapter().getItem(position).toString();
        activity.groupCode = data.split(";")[0];
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }
}
