/*
 * Dialog click handler with an empty body, for buttons needing no extra action.
 */
package app.ui;

import android.content.DialogInterface;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // intentionally empty
    }
}
