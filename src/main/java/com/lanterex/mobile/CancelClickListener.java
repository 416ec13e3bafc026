/*
 * Dialog click listener with an empty handler, for buttons that need no action of their own.
 */
package com.lanterex.mobile;

import android.content.DialogInterface;

public final class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
