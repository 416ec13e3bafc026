package com.lanterex.mobile;

import android.content.DialogInterface;

/**
 * Dialog button that only lets the default dismiss close the dialog.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // Do nothing.
    }
}
