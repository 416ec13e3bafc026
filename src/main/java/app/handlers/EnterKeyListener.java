/*
 * Dialog key listener that consumes Enter presses. Every mode returns true only for a
 * KEYCODE_ENTER (66) event with ACTION_DOWN (0). The Enter release and all other keys return false
 * and get the dialog's default handling.
 */
package app.handlers;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class EnterKeyListener implements DialogInterface.OnKeyListener {
    public final int mode;

    public EnterKeyListener(int mode) {
        this.mode = mode;
    }

    @Override // android.content.DialogInterface.OnKeyListener
    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        switch (this.mode) {
            case 0:
                return keyEvent.getAction() == 0 && i == 66;
            case 1:
                return keyEvent.getAction() == 0 && i == 66;
            default:
                return keyEvent.getAction() == 0 && i == 66;
        }
    }
}
