/*
 * View click handler that dismisses the dialog given to its constructor, whichever view it is
 * attached to.
 */
package app.ui;

import android.app.Dialog;
import android.view.View;

public final class DialogCloseClickListener implements View.OnClickListener {
    public final Dialog dialog;
    public DialogCloseClickListener(Dialog dialog) { this.dialog = dialog; }
    @Override
    public void onClick(View v) { dialog.dismiss(); }
}
