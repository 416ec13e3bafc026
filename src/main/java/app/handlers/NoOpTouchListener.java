/*
 * Touch listener that never consumes an event, so the view handles every touch as usual.
 */
package app.handlers;

import android.view.MotionEvent;
import android.view.View;

public final class NoOpTouchListener implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
