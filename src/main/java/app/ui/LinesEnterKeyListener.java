/*
 * Makes an Enter key-down on the lines entry screen act like choosing the activity's secItem menu
 * item, and consumes that event. Other key events, including the Enter key-up, return false and
 * pass through.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;

import com.lanterex.mobile.LinesEntryActivity;

public final class LinesEnterKeyListener implements View.OnKeyListener {
    public final LinesEntryActivity activity;

    public LinesEnterKeyListener(final LinesEntryActivity activity) {
        super();
        this.activity = activity;
    }


    @Override
    public final boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        boolean retVal = true;
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            // Reuses the menu handler directly, so Enter and the menu item share one code path.
            this.activity.onOptionsItemSelected(this.activity.secItem);
            retVal = true;
        } else
            retVal = false;
        return retVal;
    }
}
