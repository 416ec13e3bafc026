/*
 * Dialog button listener whose handler does nothing with the dialog or the pressed button.
 */
package com.lanterex.mobile;

import android.content.DialogInterface;

public final class NoOpDialogListenerTwo implements DialogInterface.OnClickListener {
    public NoOpDialogListenerTwo() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
