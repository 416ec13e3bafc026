/*
 * Raises a sale line's amount by one when its plus button is clicked. It has no upper bound. It
 * writes the new value into the shared item list, shows it on the row and refreshes the screen
 * through the adapter's PosCallbacks listener.
 */
package app.handlers;

import android.view.View;

import app.core.ItemRegistry;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.FastPos.FastAdapter;

import java.util.ArrayList;

public final class QuantityIncrementListener implements View.OnClickListener {
    public final FastAdapter adapterHolder;
    public final int position;
    public final SaleLine item;
    public final FastAdapter.FastViewHolder viewHolder;

    @Override
    public final void onClick(View v) {
        FastAdapter owner = this.adapterHolder;
        ArrayList<SaleLine> items = ItemRegistry.items;
        int pos = this.position;
        // The new amount comes from the captured item plus 1 and is stored in the line at
        // position, so both must be the same line. For example, 2.5 becomes 3.5.
        Double qty = items.get(pos).amount = this.item.amount + 1.0;
        // The text shows the truncated whole part, so 3.5 appears as "3".
        this.viewHolder.amount.setText(String.valueOf(qty.intValue()));
        FastAdapter.Listener listener = owner.listener;
        // Without a listener, only the row text changes and the totals on screen are not
        // refreshed.
        if (listener != null) {
            SaleLine entry = items.get(pos);
            PosCallbacks callbacks = (PosCallbacks) listener;
            int defaultValue = FastActivity.DEFAULT_VALUE;
            callbacks.activity.refreshScreen();
        }
    }

    public QuantityIncrementListener(FastAdapter owner, int position, SaleLine item, FastAdapter.FastViewHolder vh) {
        this.adapterHolder = owner;
        this.position = position;
        this.item = item;
        this.viewHolder = vh;
    }
}
