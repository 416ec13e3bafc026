/*
 * Handles a click on a table row of the lines entry screen. It opens the context menu for the
 * clicked view and stores the integer in the row's sixth cell as the activity's selectedLineRef.
 * It then moves the highlight from the previously selected row to this one.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.lanterex.mobile.LinesEntryActivity;

/** Opens the row's context menu and highlights the selected row. */
public final class TableRowClickListener implements View.OnClickListener {
    public final LinesEntryActivity activity;
    public final TableRow           row;

    public TableRowClickListener(final LinesEntryActivity activity, final TableRow row) {
        super();
        this.activity = activity;
        this.row = row;
    }


    @Override
    public final void onClick(final View arg0) {
        this.activity.openContextMenu(arg0);
        try {
            // A missing sixth child, or one that is not a TextView, throws; the exception is
            // swallowed and the previous selectedLineRef stays.
            this.activity.selectedLineRef = ReportUtils.toIntegerOrZero(((TextView) this.row.getChildAt(5)).getText().toString());
        } catch (@SuppressWarnings("unused") final Exception ex) {
        }

        // Restores the old row's stripe colour: black for an even id, dark grey for an odd one.
        if (this.activity.tableRow != null)
            this.activity.tableRow.setBackgroundColor(
                    this.activity.tableRow.getId() % 2 == 0 ? Color.BLACK
                            : Color.DKGRAY);
        // The clicked view, not the row field, is cast and highlighted, so it must itself be a
        // TableRow.
        this.activity.tableRow = (TableRow) arg0;
        arg0.setBackgroundColor(Color.rgb(245, 92, 44));
    }
}
