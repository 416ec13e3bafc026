/*
 * Gives a view a rounded-rectangle outline over its whole current width and height with a fixed
 * corner radius; the size is read on each getOutline call.
 */
package com.lanterex.mobile.FastPos;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;


public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final float cornerRadius;

    public RoundedOutlineProvider(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
    }
}
