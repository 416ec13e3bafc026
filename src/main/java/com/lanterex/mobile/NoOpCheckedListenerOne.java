/*
 * Checked-state listener whose callback ignores the button and its new state, so toggling triggers
 * nothing.
 */
package com.lanterex.mobile;

import android.widget.CompoundButton;

public final class NoOpCheckedListenerOne implements CompoundButton.OnCheckedChangeListener {
    public NoOpCheckedListenerOne() {
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
    }
}
