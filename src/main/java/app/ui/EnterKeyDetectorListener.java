/*
 * Consumes Enter key-down events and returns false for all other key events, including the Enter
 * key-up.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

public final class EnterKeyDetectorListener implements View.OnKeyListener {
    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        return (event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER);
    }
}
