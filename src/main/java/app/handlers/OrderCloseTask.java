/*
 * Runnable that finishes an order-close request. It dismisses the given dialog, then shows a long
 * error toast if the request failed, or passes the response JSON to the callback if it succeeded.
 * Because it dismisses a dialog and shows a toast, it has to run on the UI thread.
 */
package app.handlers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Toast;

import com.lanterex.mobile.FastPos.FastActivity;

import org.json.JSONObject;

public final class OrderCloseTask implements Runnable {
    public final FastActivity activity;
    public final AlertDialog dialog;
    public final FastActivity.JsonCallback callback;
    public final JSONObject response;
    public final boolean failed;

    @Override
    public final void run() {
        FastActivity act = this.activity;

        final Dialog dial = this.dialog;
        // The dialog is dismissed only while it is still showing, so running after it was closed
        // skips this step.
        if (dial.isShowing()) {
            dial.dismiss();
        }

        if (failed) {
            Toast.makeText(act, "Sunucu hatas" + "ı" +
                    ": Sipariş kapatma işlemi başarısız.", 1).show();
        } else {
            final FastActivity.JsonCallback cb = this.callback;
            // With a null callback, a successful result does nothing more.
            if (cb != null) {
                final JSONObject val = this.response;
                cb.onResult(val);
            }
        }

    }

    public OrderCloseTask(FastActivity activity, AlertDialog dialog, boolean failed, FastActivity.JsonCallback callback, JSONObject response) {
        this.activity = activity;
        this.dialog = dialog;
        this.failed = failed;
        this.callback = callback;
        this.response = response;

    }
}
