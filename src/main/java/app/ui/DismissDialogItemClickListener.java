/*
 * Closes the given dialog when any row of the list it is attached to is clicked.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

/** Dismiss. */
public final class DismissDialogItemClickListener implements AdapterView.OnItemClickListener {
    public final Dialog dialog;

    public DismissDialogItemClickListener(final Dialog dialog) {
        super();
        this.dialog = dialog;
    }


    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int position,
            final long id) {
        // Position and id are ignored, so every row has the same effect.
        this.dialog.dismiss();
    }
}
