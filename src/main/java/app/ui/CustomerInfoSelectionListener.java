package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.CustomerInfoActivity;

/**
 * Stores the text of the selected spinner item in the activity.
 */
public final class CustomerInfoSelectionListener
        implements AdapterView.OnItemSelectedListener {

    /** The {@code CustomerInfoActivity} this selection updates. */
    public final CustomerInfoActivity activity;

    public CustomerInfoSelectionListener(CustomerInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view,
                               int position, long id) {
        // The value is read through the adapter, and the stored value is the item's toString text.
        // When nothing is selected, selectedType keeps its previous value.
        String selectedType = parent.getAdapter().getItem(position).toString();
        activity.selectedType = selectedType;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
