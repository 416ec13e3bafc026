/*
 * Makes a blocking restaurant order request to the server and posts the outcome to the main
 * thread. Mode 0 posts the JSON payload to activeorder for the desk and hands the reply to
 * CancelOrderResultRunnable with result mode 1. Any other mode posts an empty body to closeorder
 * and hands the reply to OrderCloseTask. Both paths pass on an error flag and a non-null JSON
 * object, along with the dialog and callback they were given.
 */
package app.handlers;

import app.ui.JsonRequest;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.MyApplication;

import org.json.JSONObject;

public final class OrderRequestRunnable implements Runnable {

    public final FastActivity activity;
    public final Integer deskId;
    /**
     * The payload's type depends on mode: a JSONObject for mode 0 and an Integer otherwise. The
     * wrong type throws ClassCastException in run.
     */
    public final Object payload;
    public final AlertDialog dialog;
    public final FastActivity.JsonCallback callback;
    public final int mode;

    public OrderRequestRunnable(FastActivity activity, Integer deskId, Object payload, AlertDialog dialog, FastActivity.JsonCallback callback, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.deskId = deskId;
        this.payload = payload;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                JSONObject body = (JSONObject) this.payload;
                AlertDialog activeDialog = dialog;
                FastActivity.JsonCallback activeCallback = callback;
                int DEFAULT_VALUE = FastActivity.DEFAULT_VALUE;
                // Starts false and becomes true when the reply is null or the request throws.
                boolean error = false;

                JSONObject result = null;
                try {
                    // deskId is joined into the query string by string concatenation, so a null
                    // value is sent as the text "null".
                    String activeOrderUrl = "http://" + MyApplication.serverHost + "/api/restaurant/activeorder?deskId=" + deskId;
                    result = JsonRequest.post(activeOrderUrl, body);
                    if (result == null) {
                        error = true;
                    }
                } catch (Exception e) {
                    error = true;
                    e.printStackTrace();
                }
                // An empty object replaces a missing reply, so the result runnable never receives
                // null.
                JSONObject finalResult = (result != null) ? result : new JSONObject();
                boolean finalError = error;
                (new Handler(android.os.Looper.getMainLooper())).post(new CancelOrderResultRunnable(activity, activeDialog, finalError, activeCallback, finalResult, 1));
                break;
            default:
                Integer orderId = (Integer) this.payload;
                AlertDialog dialog1 = dialog;
                FastActivity.JsonCallback callback1 = callback;
                int DEFAULT_VALUE1 = FastActivity.DEFAULT_VALUE;
                boolean error1 = false;
                JSONObject result1 = null;
                try {
                    String url = "http://" + MyApplication.serverHost + "/api/restaurant/closeorder?orderId=" + deskId + "&deskId=" + orderId;
                    // The close request carries its ids only in the URL, so its body is an empty
                    // JSON object.
                    result1 = JsonRequest.post(url, new JSONObject());
                    if (result1 == null) error1 = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    error1 = true;
                }
                JSONObject finalResult1 = (result1 != null) ? result1 : new JSONObject();
                (new Handler(android.os.Looper.getMainLooper()))
                        .post(new OrderCloseTask(activity, dialog1, error1, callback1, finalResult1));
                break;
        }
    }
}
