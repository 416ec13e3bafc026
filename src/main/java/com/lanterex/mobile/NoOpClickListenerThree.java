/*
 * Click listener whose handler ignores the clicked view and does nothing at all.
 */
package com.lanterex.mobile;

import android.view.View;

public final class NoOpClickListenerThree implements View.OnClickListener {
    public NoOpClickListenerThree() {
    }

    @Override
    public final void onClick(View view) {
    }
}
