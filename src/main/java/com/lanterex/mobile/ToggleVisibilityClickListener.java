/*
 * On click, hides one layout with GONE, which also frees its space, and shows the other. Clicking
 * again repeats the same one-way swap rather than reversing it.
 */
package com.lanterex.mobile;

import android.view.View;
import android.widget.LinearLayout;

public final class ToggleVisibilityClickListener implements View.OnClickListener {

    public final LinearLayout hideLayout;
    public final LinearLayout showLayout;

    public ToggleVisibilityClickListener(LinearLayout hideLayout, LinearLayout showLayout) {
        this.hideLayout = hideLayout;
        this.showLayout = showLayout;
    }

    @Override
    public final void onClick(View v) {
        hideLayout.setVisibility(View.GONE);
        showLayout.setVisibility(View.VISIBLE);
    }
}
