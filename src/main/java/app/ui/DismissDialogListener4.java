package app.ui;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog it was built with on any click.
 */
public final class DismissDialogListener4 implements View.OnClickListener {
    public final Dialog dialog;

    public DismissDialogListener4(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
