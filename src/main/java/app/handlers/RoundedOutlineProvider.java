/*
 * Supplies a view outline shaped as a rectangle with rounded corners of a fixed radius, which
 * rounds a view such as an image when clip-to-outline is enabled.
 */
package app.handlers;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;


public final class RoundedOutlineProvider extends ViewOutlineProvider {

    public final float radius;

    public RoundedOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        // The size is read on each call, so the outline follows the view as it resizes. For
        // example, a 200 by 100 view with radius 28 gets a 200 by 100 rectangle with 28-pixel
        // corners.
        int width = view.getWidth();
        int height = view.getHeight();
        outline.setRoundRect(0, 0, width, height, this.radius);
    }
}
