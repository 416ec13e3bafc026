/*
 * Writes the text before the first ";" of the selected item into selection[0]; onNothingSelected
 * leaves the last stored value in place.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerFirstItemSaver implements AdapterView.OnItemSelectedListener {
	public final String[] selection;
	public SpinnerFirstItemSaver(String[] selection) { this.selection = selection; }
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		this.selection[0] = parent.getAdapter().getItem(position).toString().split(";")[0];
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
