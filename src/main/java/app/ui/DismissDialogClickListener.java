/*
 * Closes the given dialog whenever the view it is attached to is clicked.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

/** Dismiss. */
public final class DismissDialogClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogClickListener(final Dialog dialog) {
        super();
        this.dialog = dialog;
    }


    @Override
    public final void onClick(final View view) {
        this.dialog.dismiss();
    }
}
