/*
 * Dialog click handler that dismisses the clicked dialog, whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

public final class VariantDialogCloseListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
