/*
 * Holds a target object and, when run, casts that target to TypefaceFactory.RequestCallbackAdapter
 * and reads its load callback. The int constructor argument is not stored.
 */
package fonts;

import androidx.activity.j_2;

import resources.FontResources;
import typeface.TypefaceFactory;

public final class CallbackRunnable implements Runnable {
    public final j_2 target;

    public CallbackRunnable(j_2 target, @SuppressWarnings("UnusedParameters") int result) {
        this.target = target;
    }

    @Override
    public void run() {
        FontResources.FontLoadCallback callback = ((TypefaceFactory.RequestCallbackAdapter) target).loadCallback;
    }
}
