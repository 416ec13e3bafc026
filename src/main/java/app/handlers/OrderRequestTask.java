/*
 * Posts a JSON body to one of two restaurant endpoints on the calling thread. It then hands the
 * reply, the waiting dialog and a callback to a CancelOrderResultRunnable on the main looper. Type
 * 0 creates an order and any other type sends a paid-payment request. The call blocks, so callers
 * must run it on a worker thread.
 */
package app.handlers;

import app.ui.JsonRequest;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.MyApplication;

import org.json.JSONObject;

public final class OrderRequestTask implements Runnable {
    public final AlertDialog dialog;
    public final JSONObject body;
    public final FastActivity activity;
    public final FastActivity.JsonCallback callback;
    public final int type;

    @Override
    public void run() {
        boolean isError = false;
        
        switch (type) {
            case 0:
                JSONObject response = null;
                try {
                    response = JsonRequest.post("http://" + MyApplication.serverHost + "/api/restaurant/createorder", 
                                  body);
                    // For order creation the flag means failure: a null reply or an exception sets
                    // it to true.
                    isError = (response == null);
                } catch (Exception e) {
                    e.printStackTrace();
                    isError = true;
                }
                
                // A missing reply is replaced by an empty object, so the result handler gets
                // non-null JSON.
                if (response == null) {
                    response = new JSONObject();
                }
                
                new Handler(Looper.getMainLooper()).post(
                    new CancelOrderResultRunnable(activity, dialog, isError, callback, response, 3));
                break;
                
            default:
                JSONObject responseJson = null;
                // Here the flag has the opposite sense: true means the payment request got a
                // reply.
                boolean success = true;
                
                try {
                    responseJson = JsonRequest.post("http://" + MyApplication.serverHost + "/api/restaurant/paidpayment", 
                                      body);
                    success = (responseJson != null);
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
                
                // Unlike type 0, responseJson is passed on as is and may be null; mode 5 rather
                // than 3 selects the result handling.
                new Handler(Looper.getMainLooper()).post(
                    new CancelOrderResultRunnable(activity, dialog, success, callback, responseJson, 5));
                break;
        }
    }

    public OrderRequestTask(FastActivity activity, JSONObject body, AlertDialog dialog,
                           FastActivity.JsonCallback callback, int type) {
        this.type = type;
        this.activity = activity;
        this.body = body;
        this.dialog = dialog;
        this.callback = callback;
    }
}
