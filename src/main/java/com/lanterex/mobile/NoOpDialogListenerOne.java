/*
 * Dialog button listener whose handler ignores the dialog and the pressed button entirely.
 */
package com.lanterex.mobile;

import android.content.DialogInterface;

public final class NoOpDialogListenerOne implements DialogInterface.OnClickListener {
    public NoOpDialogListenerOne() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
