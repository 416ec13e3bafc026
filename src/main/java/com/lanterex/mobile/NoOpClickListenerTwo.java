/*
 * Click listener with an empty handler, so clicks on its view trigger nothing.
 */
package com.lanterex.mobile;

import android.view.View;

public final class NoOpClickListenerTwo implements View.OnClickListener {
    public NoOpClickListenerTwo() {
    }

    @Override
    public final void onClick(View view) {
    }
}
