/*
 * Runnable that tells the item adapter of ItemSelectActivity its data changed; both branches do
 * the same, so the mode has no effect. Adapter notifications belong on the main thread, so post it
 * there.
 */
package app.handlers;

import com.lanterex.mobile.FastPos.ItemSelectActivity;

public final class ItemSelectRefresher implements Runnable {
    public final int mode;
    public final ItemSelectActivity itemSelect;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                itemSelect.itemAdapter.notifyDataSetChanged();
                break;
            default:
                itemSelect.itemAdapter.notifyDataSetChanged();
                break;
        }
    }

    public ItemSelectRefresher(ItemSelectActivity a, int method) {
        this.mode = method;
        itemSelect = a;
    }
}
