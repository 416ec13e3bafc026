/*
 * Copies the text of the selected spinner item into the activity's selectedPriceType.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.lanterex.mobile.MaterialsActivity;

public final class MaterialSelectionListener implements AdapterView.OnItemSelectedListener {

  public final MaterialsActivity activity;

  public void onItemSelected(AdapterView adapterView, View view, int i, long l) {
    String selectedItem = adapterView.getItemAtPosition(i).toString();
    this.activity.selectedPriceType = selectedItem;
  }

  /**
   * Clearing the selection keeps whatever selectedPriceType was stored before.
   */
  public void onNothingSelected(AdapterView adapterView) {}

  public MaterialSelectionListener(MaterialsActivity activity) {
    this.activity = activity;
  }
}
