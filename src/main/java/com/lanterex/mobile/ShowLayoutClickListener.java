/*
 * On click, makes the first layout visible and hides the second with GONE, so the second takes no
 * space. The clicked view itself is not used.
 */
package com.lanterex.mobile;

import android.view.View;
import android.widget.LinearLayout;

public final class ShowLayoutClickListener implements View.OnClickListener {
    public final LinearLayout layout;
    public final LinearLayout otherLayout;

    public ShowLayoutClickListener(LinearLayout firstLayout, LinearLayout secondLayout) {
        this.layout = firstLayout;
        this.otherLayout = secondLayout;
    }

    @Override
    public final void onClick(View v) {
        this.layout.setVisibility(View.VISIBLE);
        this.otherLayout.setVisibility(View.GONE);
    }
}
