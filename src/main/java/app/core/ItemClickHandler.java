/*
 * Handles a tap in GridDialog's grid: takes the ItemRow at the tapped position, dismisses the host
 * dialog if one was created, then passes the menu item found for that row's id to the host's
 * callback.
 */
package app.core;

import android.view.View;
import android.widget.AdapterView;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final GridDialog dialogHost;

    public ItemClickHandler(GridDialog dialogHost) {
        this.dialogHost = dialogHost;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ItemRow row = (ItemRow) parent.getItemAtPosition(position);

        GridDialog gridDialog = dialogHost;
        if (gridDialog.dialog != null) {
            gridDialog.dialog.dismiss();
        }

        gridDialog.callback.onResult(new MenuRepository().findMenuItem(row.id));
    }
}
