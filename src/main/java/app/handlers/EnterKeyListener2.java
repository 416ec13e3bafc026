/*
 * Key listener for dialogs that reports a key as handled only for an Enter press (ACTION_DOWN with
 * KEYCODE_ENTER). Returning true consumes it, so the dialog does not act on that Enter, while key
 * releases and all other keys pass through. Every type value, unknown ones included, runs the same
 * test, so type does not change the result.
 */
package app.handlers;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class EnterKeyListener2 implements DialogInterface.OnKeyListener {
    public final int type;

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        boolean isEnterKey = false;
        
        switch (type) {
            case 0:
                isEnterKey = (event.getAction() == KeyEvent.ACTION_DOWN && 
                             keyCode == KeyEvent.KEYCODE_ENTER);
                break;
            case 1:
                isEnterKey = (event.getAction() == KeyEvent.ACTION_DOWN && 
                             keyCode == KeyEvent.KEYCODE_ENTER);
                break;
            case 2:
                isEnterKey = (event.getAction() == KeyEvent.ACTION_DOWN && 
                             keyCode == KeyEvent.KEYCODE_ENTER);
                break;
            default:
                isEnterKey = (event.getAction() == KeyEvent.ACTION_DOWN && 
                             keyCode == KeyEvent.KEYCODE_ENTER);
                break;
        }
        
        return isEnterKey;
    }

    public EnterKeyListener2(int type) {
        this.type = type;
    }
}
