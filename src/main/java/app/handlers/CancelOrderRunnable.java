/*
 * Sends a cancel request for a restaurant order to the server as JSON and passes the outcome to
 * the main thread. The mode chosen at construction picks the endpoint: 0 posts to
 * cancelorderrequest, and any other value posts to cancelorderdetail. Each branch makes the
 * blocking POST on whatever thread runs it. It then posts a CancelOrderResultRunnable to the main
 * looper, carrying the same activity, dialog and callback plus an error flag and the response. The
 * result mode is 2 for the request endpoint and 0 for the detail endpoint.
 */
package app.handlers;

import app.ui.JsonRequest;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.MyApplication;

import org.json.JSONObject;

public final class CancelOrderRunnable implements Runnable {

    public final FastActivity activity;
    public final JSONObject body;
    public final AlertDialog dialog;
    public final FastActivity.JsonCallback callback;
    /**
     * Selects the branch in run. Only 0 is matched, so 1, 5 or -1 all take the detail endpoint.
     */
    public final int mode;

    public CancelOrderRunnable(FastActivity activity, JSONObject body, AlertDialog dialog, FastActivity.JsonCallback callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.body = body;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                AlertDialog dialog1 = dialog;
                FastActivity.JsonCallback callback1 = callback;
                int DEFAULT_VALUE1 = FastActivity.DEFAULT_VALUE;
                // The flag starts true and is cleared only by a non-null response, so both a
                // thrown exception and a null reply report an error.
                boolean error1 = true;
                JSONObject result1 = null;
                try {
                    String url1 = "http://" + MyApplication.serverHost + "/api/restaurant/cancelorderrequest";
                    result1 = JsonRequest.post(url1, body);
                    if (result1 != null) error1 = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A missing response is replaced by an empty object, so the result runnable never
                // receives null.
                final JSONObject finalResult1 = (result1 != null) ? result1 : new JSONObject();
                final boolean finalError1 = error1;
                // Posting through a Handler on the main looper moves the dialog and callback work
                // onto the UI thread.
                new Handler(android.os.Looper.getMainLooper()).post(new CancelOrderResultRunnable(activity, dialog1, finalError1, callback1, finalResult1, 2));
                break;
            default:
                AlertDialog dialog2 = dialog;
                FastActivity.JsonCallback callback2 = callback;
                int DEFAULT_VALUE2 = FastActivity.DEFAULT_VALUE;
                boolean error2 = true;
                JSONObject result2 = null;
                try {
                    String url2 = "http://" + MyApplication.serverHost + "/api/restaurant/cancelorderdetail";
                    result2 = JsonRequest.post(url2, body);
                    if (result2 != null) error2 = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject finalResult2 = (result2 != null) ? result2 : new JSONObject();
                final boolean finalError2 = error2;
                new Handler(android.os.Looper.getMainLooper()).post(new CancelOrderResultRunnable(activity, dialog2, finalError2, callback2, finalResult2, 0));
                break;
        }
    }
}
