/*
 * Click listener whose onClick only reads a static value into a local variable, so clicks on its
 * view change nothing.
 */
package app.handlers;

import android.view.View;

import com.lanterex.mobile.FastPos.FastActivity;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        int DEFAULT_VALUE = FastActivity.DEFAULT_VALUE;
    }
}
