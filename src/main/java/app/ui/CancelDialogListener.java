/*
 * Dialog button listener whose click does nothing; the AlertDialog dismisses itself after the
 * button press.
 */
package app.ui;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
