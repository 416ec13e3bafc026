/*
 * Negative-button handler that cancels the dialog, running its cancel listener before it is
 * dismissed.
 */
package app.ui;

import android.content.DialogInterface;

public final class NegativeButtonListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
