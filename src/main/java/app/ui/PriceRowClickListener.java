package app.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TableRow;

/**
 * Keeps one highlighted row in the price check's price table. The deselected row gets its stripe
 * colour back from the parity of its view id.
 */
public final class PriceRowClickListener implements View.OnClickListener {

    public final PriceTableBuilder holder;

    public PriceRowClickListener(PriceTableBuilder holder) { this.holder = holder; }

    @Override
    public final void onClick(View row) {
        View previous = holder.currentRow;
        if (previous != null) {
            // Odd ids are dark grey and even ids black, as fillRows striped them.
            previous.setBackgroundColor((previous.getId() % 2 == 0) ? Color.BLACK : Color.DKGRAY);
        }
        holder.currentRow = (TableRow) row;
        row.setBackgroundColor(Color.rgb(245, 92, 44));
    }
}
