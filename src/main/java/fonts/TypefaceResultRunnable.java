/*
 * Hands a loaded typeface to the load callback held by the target when run, and does nothing if
 * that callback is null.
 */
package fonts;

import android.graphics.Typeface;

import androidx.activity.j_2;

import resources.FontResources;
import typeface.TypefaceFactory;

public final class TypefaceResultRunnable implements Runnable {
    public final j_2 target;
    public final Typeface typeface;

    public TypefaceResultRunnable(j_2 target, Typeface typeface) {
        this.target = target;
        this.typeface = typeface;
    }

    @Override
    public void run() {
        // The target must be a RequestCallbackAdapter, since any other type makes this cast throw.
        FontResources.FontLoadCallback callback = ((TypefaceFactory.RequestCallbackAdapter) target).loadCallback;
        if (callback != null) {
            callback.deliverTypeface(this.typeface);
        }
    }
}
