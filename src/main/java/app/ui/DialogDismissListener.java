package app.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that dismisses the given dialog.
 */
public final class DialogDismissListener implements View.OnClickListener {

    /** The dialog to dismiss. */
    public final Dialog dialog;

    public DialogDismissListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The view argument is ignored. Dismissing also runs the dialog's dismiss listener, if one
        // is set.
        dialog.dismiss();
    }
}
