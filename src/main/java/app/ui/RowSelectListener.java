/*
 * Click handler that highlights the tapped TableRow and stores it as PriceTable's currentRow. The
 * previously highlighted row goes back to black for an even view id or dark gray for an odd one.
 */
package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TableRow;

public final class RowSelectListener implements View.OnClickListener {

    public final PriceTable holder;

    public RowSelectListener(PriceTable holder) { this.holder = holder; }

    @Override
    public final void onClick(View row) {
        // Deselect previously selected row
        View previous = holder.currentRow;
        if (previous != null) {
            int bg = (previous.getId() % 2 == 0) ? Color.BLACK : Color.DKGRAY;
            previous.setBackgroundColor(bg);
        }
        // Select tapped row
        holder.currentRow = (TableRow) row;
        row.setBackgroundColor(Color.rgb(245, 92, 44));
    }
}
