/*
 * Closes the dialog whose button was pressed, whichever button that was.
 */
package com.lanterex.mobile;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
