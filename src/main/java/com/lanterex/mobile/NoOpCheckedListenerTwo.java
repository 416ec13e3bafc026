/*
 * Checked-state listener that does nothing on any toggle, ignoring both the button and its new
 * state.
 */
package com.lanterex.mobile;

import android.widget.CompoundButton;

public final class NoOpCheckedListenerTwo implements CompoundButton.OnCheckedChangeListener {
    public NoOpCheckedListenerTwo() {
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
    }
}
