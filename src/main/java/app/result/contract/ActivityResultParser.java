/*
 * Turns an activity result into a new androidx.activity.result.a_2 holding the returned Intent and
 * result code.
 */
package app.result.contract;

import android.content.Intent;

public final class ActivityResultParser extends android.support.v4.media.a_2 {
    @Override
    public final Object l(Intent intent, int resultCode) {
        return new androidx.activity.result.a_2(intent, resultCode);
    }
}
