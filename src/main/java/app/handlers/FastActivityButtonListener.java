/*
 * Handles two FastActivity buttons, chosen by mode. Mode 0 closes the current sale. If unprinted
 * orders exist, it shows a warning. If the sale has a table, it starts a background table request
 * when online. Otherwise it resets the sale state, clears the shared item list, refreshes the
 * screen and reloads the tables. Any other mode lists the current salesman's warehouses and hands
 * the pick to DialogActionListener2.
 */
package app.handlers;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import app.core.CodeLabel;
import app.core.ItemRegistry;
import app.util.CollectionFilter;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.HomeActivity;

import java.util.ArrayList;

public final class FastActivityButtonListener implements View.OnClickListener {
    public final int mode;
    public final FastActivity activity;

    @Override
    public final void onClick(View v) {
        FastActivity act;
        switch (this.mode) {
            case 0:
                act = this.activity;
                int defaultValue = FastActivity.DEFAULT_VALUE;
                act.getClass();
                ArrayList<SaleLine> ls = ItemRegistry.items;
                // If lines match both RowFilter(1) and FilterPredicate(0), only the
                // unprinted-orders warning is shown and nothing is reset.
                if (CollectionFilter.findFirst(ls, new RowFilter(1)) != null && CollectionFilter.findFirst(ls, new FilterPredicate(0)) != null) {
                    new AlertDialog.Builder(act)
                        .setMessage("Yazdırılmamış Siparişler var!")
                        .setPositiveButton("Tamam", null)
                        .show();
                } else if (act.saleState.deskTag.intValue() != 0) {
                    Integer tblID = act.saleState.deskTag;
                    OrderResponseCallback cb = new OrderResponseCallback(act, 1);
                    if (!act.isOnline()) {
                        // Offline, only a long toast is shown and nothing changes.
                        Toast.makeText(act, "İnternet bağlantısı yok. Sipariş bilgisi alınamadı.", 1).show();
                    } else {
                        // The table request runs on its own thread, and OrderResponseCallback
                        // receives its result.
                        new Thread(new DeskLockTask(act, tblID, cb, 0)).start();
                    }
                } else {
                    // Resets in this order: the sale state and item list are cleared before the
                    // screen is refreshed, and the table list is reloaded after that.
                    act.saleState.reset();
                    ItemRegistry.clear();
                    act.refreshScreen();
                    act.selectedDeskView.post(new UiUpdateTask(act, 4));
                    act.selectedCariView.post(new UiUpdateTask2(act, 4));
                    act.loadTables();
                    break;
                }
                break;
            default:
                act = this.activity;
                // Lists warehouses for the salesman who is logged in.
                CodeLabel[] choices = act.database.getWarehouseList(1, HomeActivity.currentSalesman.userId);
                String[] labels = new String[choices.length];
                // labels[i] matches choices[i], so the index picked in the dialog selects the same
                // entry from the choices passed to DialogActionListener2.
                for (int i = 0; i < choices.length; i++) {
                    labels[i] = choices[i].label;
                }
                new AlertDialog.Builder(act)
                    .setTitle("Kasa Seçiniz!")
                    .setItems(labels, new DialogActionListener2(act, 1, choices))
                    .show();
                break;
        }
    }

    public FastActivityButtonListener(FastActivity host, int mode) {
        this.mode = mode;
        this.activity = host;
    }
}
