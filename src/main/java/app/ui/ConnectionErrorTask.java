/*
 * Runnable that reports a failed server connection on the salons screen: it optionally shows a
 * long Turkish toast and then hands the error response to the desks callback.
 */
package app.ui;

import android.widget.Toast;

import com.lanterex.mobile.SalonsActivity;

import org.json.JSONObject;

/**
 * Shows the connection-failure toast when {@code showError} is true, then
 * passes the response to the callback if one is set.
 */
public final class ConnectionErrorTask implements Runnable {
    public final SalonsActivity activity;
    public final boolean showError;
    public final SalonsActivity.SalonCallback callback;
    public final JSONObject errorResponse;

    public ConnectionErrorTask(SalonsActivity activity, boolean showError, SalonsActivity.SalonCallback callback,
                               JSONObject errorResponse) {
        this.activity = activity;
        this.showError = showError;
        this.callback = callback;
        this.errorResponse = errorResponse;
    }

    @Override
    public void run() {
        // Toast.makeText needs a thread with a Looper, so run() must execute on such a thread,
        // usually the main thread.
        if (showError) {
            Toast.makeText(activity,
                    "Sunucuya ba\u011flan\u0131lamad\u0131. L\u00fctfen a\u011f\u0131n\u0131z\u0131 kontrol edin.",
                    Toast.LENGTH_LONG).show();
        }
        // The callback receives errorResponse unchecked, so onDesksResponse must cope with
        // whatever error object was passed, including null.
        if (callback != null) {
            callback.onDesksResponse(errorResponse);
        }
    }
}
