/*
 * Header checkbox handler that sets the leading checkbox of each row in a table to the header's
 * new state.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;

public final class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
    public final TableLayout table;

    public SelectAllListener(TableLayout table) {
        this.table = table;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Rows whose first child is not a CheckBox are skipped; the header row is also visited,
        // but setChecked on an already matching checkbox fires no further change event.
        for (int i = 0; i < table.getChildCount(); i++) {
            View tmpRow = table.getChildAt(i);
            if (tmpRow instanceof TableRow) {
                TableRow row = (TableRow) tmpRow;
                if (row.getChildCount() > 0 && row.getChildAt(0) instanceof CheckBox) {
                    ((CheckBox) row.getChildAt(0)).setChecked(isChecked);
                }
            }
        }
    }
}
