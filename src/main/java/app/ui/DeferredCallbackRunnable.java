package app.ui;

import android.app.Activity;
import android.widget.Toast;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.SalonsActivity;

import org.json.JSONObject;

/**
 * Delivers a server reply to the caller's callback, showing an error Toast
 * when the request failed. The mode selects the activity and callback type.
 */
public final class DeferredCallbackRunnable implements Runnable {

    /** Which variant this instance was built for (0, 1 or any other value). */
    public final int mode;

    /** The Activity whose callback the result is delivered to. */
    public final Activity context;

    /** Whether the request failed and the error Toast must be shown. */
    public final boolean showError;

    /** The callback object (type depends on {@link #mode}). */
    public final Object callback;

    /** The held parsed reply. */
    public final JSONObject response;

    public DeferredCallbackRunnable(Activity context, boolean showError,
                                    Object callback, JSONObject response,
                                    int mode) {
        this.mode = mode;
        this.context = context;
        this.showError = showError;
        this.callback = callback;
        this.response = response;
    }

    /**
     * run() may show a Toast, which needs a thread with a Looper, such as the UI thread.
     */
    @Override
    public void run() {
        // Modes 0 and 1 require a SalonsActivity and a SalonCallback. Any other mode requires a
        // FastActivity and a JsonCallback, otherwise the casts throw ClassCastException.
        switch (mode) {
            // On failure only the Toast is shown; the callback is skipped.
            case 0: {
                SalonsActivity a = (SalonsActivity) context;
                SalonsActivity.SalonCallback cb = (SalonsActivity.SalonCallback) callback;
                int DEFAULT_INDEX = SalonsActivity.DEFAULT_INDEX;
                if (showError) {
                    Toast.makeText(a, "Sunucu hatası: Masa Seçimi yapılamadı.",
                            Toast.LENGTH_LONG).show();
                } else if (cb != null) {
                    // A null callback is allowed in every mode and is simply skipped.
                    cb.onDesksResponse(response);
                }
                break;
            }
            // The callback is invoked even after a failure.
            case 1: {
                SalonsActivity a = (SalonsActivity) context;
                SalonsActivity.SalonCallback cb = (SalonsActivity.SalonCallback) callback;
                int DEFAULT_INDEX = SalonsActivity.DEFAULT_INDEX;
                if (showError) {
                    Toast.makeText(a, "Sunucuya bağlanılamadı. Lütfen ağınızı kontrol edin.",
                            Toast.LENGTH_LONG).show();
                }
                // In this mode and the default mode the callback runs after the error Toast, with
                // whatever response was held, so it must cope with a failure reply.
                if (cb != null) {
                    cb.onDesksResponse(response);
                }
                break;
            }
            default: {
                FastActivity a = (FastActivity) context;
                FastActivity.JsonCallback cb = (FastActivity.JsonCallback) callback;
                int DEFAULT_VALUE = FastActivity.DEFAULT_VALUE;
                if (showError) {
                    Toast.makeText(a, "Sunucuya bağlanılamadı. Lütfen ağınızı kontrol edin.",
                            Toast.LENGTH_LONG).show();
                }
                if (cb != null) {
                    cb.onResult(response);
                }
                break;
            }
        }
    }
}
