/*
 * Dialog button handler that only dismisses the dialog whose button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

public final class CloseDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
