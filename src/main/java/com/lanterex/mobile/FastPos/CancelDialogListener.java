/*
 * Dialog click listener that cancels the dialog it was clicked on, whatever button index it is
 * given.
 */
package com.lanterex.mobile.FastPos;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
