/*
 * Runs one of three desk-related jobs chosen by type, with its inputs passed as three untyped
 * objects that each branch casts. Type 0 posts to the server's unlockdesk endpoint and the default
 * posts to lockdesk for a desk id. Both then pass the outcome to a DeferredCallbackRunnable on the
 * main looper so the callback runs on the UI thread. Type 1 only closes a dialog. The network
 * branches block, so this must run off the main thread.
 */
package app.handlers;

import app.ui.JsonRequest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import app.ui.DeferredCallbackRunnable;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.MyApplication;
import com.lanterex.mobile.SalonsActivity;

import org.json.JSONObject;

public final class DeskLockTask implements Runnable {
    /**
     * What this holds depends on type: a FastActivity, a dialog or a SalonsActivity.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    /**
     * 0 unlocks a desk, 1 dismisses a dialog and any other value locks a desk.
     */
    public final int type;

    @Override
    public void run() {
        boolean isError = false;
        JSONObject response = null;
        
        switch (type) {
            case 0:
                FastActivity activity = (FastActivity) first;
                Integer deskId = (Integer) second;
                FastActivity.JsonCallback onResult = (FastActivity.JsonCallback) third;
                
                try {
                    // The desk id travels in the query string; the body is an empty JSON object.
                    response = JsonRequest.post(
                        "http://" + MyApplication.serverHost + "/api/restaurant/unlockdesk?deskId=" + deskId,
                        new JSONObject());
                    // A null reply counts as an error, the same as a thrown exception.
                    isError = (response == null);
                } catch (Exception e) {
                    e.printStackTrace();
                    isError = true;
                }
                
                // A missing reply is replaced by an empty object, so the callback always receives
                // non-null JSON, even on failure.
                if (response == null) {
                    response = new JSONObject();
                }
                
                // The trailing 2 selects the DeferredCallbackRunnable variant for the unlock
                // result; the lock branch passes 1.
                new Handler(Looper.getMainLooper()).post(
                    new DeferredCallbackRunnable(activity, isError, onResult, response, 2));
                break;
                
            case 1:
                Dialog dialog = (AlertDialog) first;
                FastActivity.ActionMarker marker = (FastActivity.ActionMarker) second;
                JSONObject jsonResponse = (JSONObject) third;
                
                // Checked first so an already closed dialog is not dismissed again.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                
                if (marker != null && jsonResponse != null) {
                    jsonResponse.optString("ErrorMessage", "");
                    jsonResponse.optString("ItemInfo", "");
                }
                break;
                
            default:
                // The default branch follows the same steps as type 0, but it locks the desk and
                // reports to a SalonsActivity callback.
                SalonsActivity salonsActivity = (SalonsActivity) first;
                Integer deskRef = (Integer) second;
                SalonsActivity.SalonCallback salonCallback = (SalonsActivity.SalonCallback) third;
                
                try {
                    response = JsonRequest.post(
                        "http://" + MyApplication.serverHost + "/api/restaurant/lockdesk?deskId=" + deskRef,
                        new JSONObject());
                    isError = (response == null);
                } catch (Exception e) {
                    e.printStackTrace();
                    isError = true;
                }
                
                if (response == null) {
                    response = new JSONObject();
                }
                
                new Handler(Looper.getMainLooper()).post(
                    new DeferredCallbackRunnable(salonsActivity, isError, salonCallback, response, 1));
                break;
        }
    }

    public DeskLockTask(Object first, Object second, Object third, int type) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
