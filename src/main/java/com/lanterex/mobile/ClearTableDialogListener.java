/*
 * Dialog button handler that empties the given table of all its rows, whichever button was
 * pressed. A null table makes the click do nothing.
 */
package com.lanterex.mobile;

import android.content.DialogInterface;
import android.widget.TableLayout;

public final class ClearTableDialogListener implements DialogInterface.OnClickListener {
    public final TableLayout receiptT;

    public ClearTableDialogListener(TableLayout tableLayout) {
        this.receiptT = tableLayout;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        if (this.receiptT != null) {
            this.receiptT.removeAllViews();
        }
    }
}
