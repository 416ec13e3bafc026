/*
 * Click listener whose handler does nothing, so clicks on its view have no effect.
 */
package com.lanterex.mobile;

import android.view.View;

public final class NoOpClickListenerOne implements View.OnClickListener {
    public NoOpClickListenerOne() {
    }

    @Override
    public final void onClick(View view) {
    }
}
