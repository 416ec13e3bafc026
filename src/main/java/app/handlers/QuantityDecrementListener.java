/*
 * Lowers a sale line's amount by one when its minus button is clicked. The amount is kept above
 * zero, the row text is updated, and the screen is refreshed through the adapter's PosCallbacks
 * listener.
 */
package app.handlers;

import android.view.View;

import app.core.ItemRegistry;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.FastPos.FastAdapter;

public final class QuantityDecrementListener implements View.OnClickListener {
    public final FastAdapter adapterHolder;
    public final int position;
    public final SaleLine item;
    public final FastAdapter.FastViewHolder viewHolder;

    @Override
    public final void onClick(View v) {
        SaleLine entry = ItemRegistry.items.get(position);
        // The new value is taken from the captured item but written to the line currently at
        // position, so both must refer to the same line.
        Double qty = Double.valueOf(this.item.amount - 1.0);
        // An amount of 1 would become 0, so the click is ignored and the amount stays 1.
        // Fractional amounts can still drop, for example from 1.5 to 0.5.
        if (!(qty.doubleValue() <= 0.0)) {
            entry.amount = qty;
            // intValue truncates the display, so an amount of 1.5 shows as "1" while the stored
            // value stays 1.5.
            this.viewHolder.amount.setText(String.valueOf(qty.intValue()));
            if (adapterHolder.listener != null) {
                SaleLine re = ItemRegistry.items.get(position);
                PosCallbacks listener = (PosCallbacks) adapterHolder.listener;
                int defaultValue = FastActivity.DEFAULT_VALUE;
                listener.activity.refreshScreen();
            }
        }
    }

    public QuantityDecrementListener(FastAdapter adapter, int position, SaleLine item, FastAdapter.FastViewHolder vh) {
        this.adapterHolder = adapter;
        this.position = position;
        this.item = item;
        this.viewHolder = vh;
    }
}
