package app.handlers;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanterex.mobile.FastPos.FastActivity;

/** Posted after a FastActivity dialog closes: hides the soft keyboard left open on view. */
public final class FocusRunnable implements Runnable {
    public final FastActivity activity;
    public final int mode;
    public final View view;

    public FocusRunnable(FastActivity activity, int mode, View view) {
        this.activity = activity;
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
