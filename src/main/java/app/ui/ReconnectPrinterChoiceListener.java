/*
 * Dialog button handler whose onClick body is empty and does nothing.
 */
package app.ui;

import android.content.DialogInterface;

public final class ReconnectPrinterChoiceListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) { }
}
