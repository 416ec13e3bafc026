/*
 * Puts Size and SizeF values into a Bundle under a key. Each method first passes the bundle and
 * the key, with their parameter names, to d4.c_2.d.
 */
package app.compat;

import android.os.Bundle;
import android.util.Size;
import android.util.SizeF;

/** Compat helper methods for {@link android.os.Bundle}. */
public final class BundleSizes {
  public static final void putSize(Bundle bundle, String key, Size value) {
    d4.c_2.d(bundle, "bundle");
    d4.c_2.d(key, "key");
    bundle.putSize(key, value);
  }

  public static final void putSizeF(Bundle bundle, String key, SizeF value) {
    d4.c_2.d(bundle, "bundle");
    d4.c_2.d(key, "key");
    bundle.putSizeF(key, value);
  }
}
