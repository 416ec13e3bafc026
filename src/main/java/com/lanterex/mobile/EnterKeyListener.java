/*
 * Key handler that turns a press of Enter or the D-pad center key into a click on the given
 * button.
 */
package com.lanterex.mobile;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

public final class EnterKeyListener implements View.OnKeyListener {
    private final Button button;
    public EnterKeyListener(Button button) {
        this.button = button;
    }
    @Override
    public final boolean onKey(View view, int keyValue, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN &&
            (keyValue == KeyEvent.KEYCODE_ENTER || keyValue == KeyEvent.KEYCODE_DPAD_CENTER))
        {
            this.button.performClick();
            return true;
        }
        // Key-up events and all other keys return false, so the view still handles them itself.
        return false;
    }
}
