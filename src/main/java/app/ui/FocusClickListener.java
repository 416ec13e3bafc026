package app.ui;

import android.view.View;

/**
 * Turns gaining focus into a click on the same view.
 */
public final class FocusClickListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        if (hasFocus)
            v.performClick();
    }
}
