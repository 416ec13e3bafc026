/*
 * Dialog button listener with an empty handler, ignoring both the dialog and which button was
 * pressed.
 */
package com.lanterex.mobile;

import android.content.DialogInterface;

public final class NoOpDialogListenerThree implements DialogInterface.OnClickListener {
    public NoOpDialogListenerThree() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
