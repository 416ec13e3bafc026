/*
 * Handles a tap in an item list dialog by looking up price rows for the tapped item. If a matching
 * sale line is already in ItemRegistry.items, its amount grows by one; otherwise a new line is
 * appended, built from the first price row. The activity screen is then refreshed, the list
 * scrolls to its last row and the dialog closes.
 */
package app.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import app.core.ItemRegistry;
import app.bestsellers.ItemRef;
import app.util.CollectionFilter;

import com.lanterex.mobile.FastPos.FastActivity;

import java.util.ArrayList;

// Adds the chosen item to the sale lines, or increases its quantity when it is already there.
public final class AddItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    public final FastActivity activity;

    /**
     * Read by the tapped position, so its order must match the rows the dialog shows; each entry
     * is cast to ItemRef.
     */
    public final java.util.ArrayList items;


    public final AlertDialog dialog;

    public AddItemClickListener(FastActivity activity, ArrayList items, AlertDialog dialog) {
        this.activity = activity;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        FastActivity activity = this.activity;
        ArrayList itemsList = this.items;
        AlertDialog dialog = this.dialog;
        int defaultValue = FastActivity.DEFAULT_VALUE;

        // Builds an SQL condition for just the tapped item, e.g. logicalRef 42 gives "AND
        // ITEMS.LOGICALREF=42".
        String itemFilter = "AND ITEMS.LOGICALREF=".concat(String.valueOf(((ItemRef) itemsList.get(position)).logicalRef));
        ArrayList prices = new PriceLookup(activity).findPrices(itemFilter, null, null, null, null, 20, 0);
        if (prices.size() != 0) {
            MatchingItemFilter predicate = new MatchingItemFilter(prices, 0);
            // A match means the item is already on the sale, so only its amount is raised by one.
            SaleLine line = (SaleLine) CollectionFilter.findFirst(ItemRegistry.items, predicate);
            if (line != null) {
                line.amount = line.amount + 1.0;
            } else {
                // Totals start at 0.0 and are not computed in this listener.
                SaleLine newLine = new SaleLine();
                newLine.name = ((ItemDetails) prices.get(0)).name;
                newLine.itemRef = ((ItemDetails) prices.get(0)).itemRef;
                newLine.lineType = (short) 0;
                newLine.amount = 1.0;
                newLine.price = ((ItemDetails) prices.get(0)).price;
                newLine.vat = ((ItemDetails) prices.get(0)).vat;
                newLine.total = 0.0;
                newLine.netTotal = 0.0;
                newLine.unitSetRef = ((ItemDetails) prices.get(0)).unitSetRef;
                newLine.unitRef = ((ItemDetails) prices.get(0)).unitRef;
                newLine.unitType = ((ItemDetails) prices.get(0)).unitType;
                newLine.note = "";
                newLine.status = (short) 0;
                ItemRegistry.add(newLine);
            }
        }
        // Skipped when no price row was found, so an unknown item leaves the screen as it was. The
        // scroll targets the last row even when an existing line was incremented.
        if (prices.size() != 0) {
            activity.refreshScreen();
            androidx.recyclerview.widget.RecyclerView.LayoutManager layoutManager = activity.recyclerView.getLayoutManager();
            androidx.recyclerview.widget.RecyclerView recyclerView = activity.recyclerView;
            int lastPosition = activity.adapter.getItemCount() - 1;
            layoutManager.smoothScrollToPosition(recyclerView, null, lastPosition);
        }
        if (prices.size() != 0) {
            prices.clear();
        }
        // The dialog closes in every case, including when no price was found.
        dialog.dismiss();
    }
}
