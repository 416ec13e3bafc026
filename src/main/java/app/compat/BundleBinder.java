/*
 * Stores an IBinder in a Bundle under the given key, first passing the bundle and the key, each
 * with its parameter name, to d4.c_2.d.
 */
package app.compat;

import android.os.Bundle;
import android.os.IBinder;

/** Compat helper methods for {@link android.os.Bundle}. */
public final class BundleBinder {
  public static final void putBinder(Bundle bundle, String key, IBinder value) {
    d4.c_2.d(bundle, "bundle");
    d4.c_2.d(key, "key");
    bundle.putBinder(key, value);
  }
}
