/*
 * Runs one of two synchronous POST requests to the server and hands the outcome back on the main
 * thread. Mode 0 is used with a FastActivity: it fetches salons and desks for a branch and sends
 * an empty body. Any other mode is used with a SalonsActivity: it fetches the full desks of a
 * salon and sends the body given in arg1. In both branches a thrown exception or a null response
 * sets the error flag and is replaced by an empty JSONObject, so the posted result runnable always
 * gets a non-null object.
 */
package app.handlers;

import app.ui.JsonRequest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import app.ui.DeferredCallbackRunnable;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.MyApplication;
import com.lanterex.mobile.SalonsActivity;

import org.json.JSONObject;

// Loads salon and desk data from the server in the background and posts the result to the main thread.
public final class DeskLoadTask implements Runnable {

    /**
     * Chooses the branch in run(), and with it how number, arg1 and arg2 are cast. Mode 0 expects
     * a Short, an AlertDialog and a FastActivity.JsonCallback; other modes expect an Integer, a
     * JSONObject and a SalonsActivity.SalonCallback. Any other types throw ClassCastException.
     */
    public final int mode;
    public final Activity activity;
    public final Number number;
    public final Object arg1;
    public final Object arg2;

    public DeskLoadTask(Activity activity, Number number, Object arg1, Object arg2, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.number = number;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }


    @Override
    public void run() {
        if (this.mode == 0) {
            final FastActivity fastActivity = (FastActivity) this.activity;
            final Short deskId = (Short) this.number;
            final AlertDialog dialog = (AlertDialog) this.arg1;

            final FastActivity.JsonCallback callback = (FastActivity.JsonCallback) this.arg2;
            final int defaultValue = FastActivity.DEFAULT_VALUE;

            JSONObject response = null;
            boolean hasError = false;
            try {
                // The branch id is appended as the branch query parameter, e.g. 3 gives
                // salonsanddesks?branch=3.
                String url = "http://" + MyApplication.serverHost + "/api/restaurant/salonsanddesks?branch=" + deskId;
                JSONObject requestBody = new JSONObject();
                response = JsonRequest.post(url, requestBody);
                if (response == null) {
                    hasError = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                hasError = true;
            }
            JSONObject response1 = response;
            if (response1 == null) {
                response1 = new JSONObject();
            }
            // The result is posted to the main looper, so the dialog and callback are handled on
            // the UI thread. run() itself waits for the request and belongs on a worker thread.
            android.os.Handler handler1 = new android.os.Handler(android.os.Looper.getMainLooper());
            CancelOrderResultRunnable runnable = new CancelOrderResultRunnable(fastActivity, dialog, hasError, callback, response1, 4);
            handler1.post(runnable);
            return;
        }

        SalonsActivity salonsActivity = (SalonsActivity) this.activity;
        final Integer salonId = (Integer) this.number;

        final org.json.JSONObject body = (JSONObject) this.arg1;

        final int errorIndex = SalonsActivity.DEFAULT_INDEX;

        final org.json.JSONObject requestBody = body;
        final SalonsActivity.SalonCallback callback = (SalonsActivity.SalonCallback) this.arg2;

        boolean hasError;
        org.json.JSONObject response;
        try {
            // The salon id is appended as the salonId query parameter, e.g. 7 gives
            // fulldesks?salonId=7.
            String urlStr = "http://" + MyApplication.serverHost + "/api/restaurant/fulldesks?salonId=" + salonId;
            response = JsonRequest.post(urlStr, requestBody);
            hasError = (response == null);
        } catch (Exception e) {
            e.printStackTrace();
            hasError = true;
            response = null;
        }
        JSONObject finalResponse = (response != null) ? response : new JSONObject();

        Handler mainHandler = new Handler(Looper.getMainLooper());

        DeferredCallbackRunnable runnable = null;

        runnable = new DeferredCallbackRunnable(salonsActivity, hasError, callback, finalResponse, 0);

        mainHandler.post(runnable);
    }
}
