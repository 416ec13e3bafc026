/*
 * Finishes a request on the UI side: it closes the progress dialog, then either warns the user
 * with a long toast or passes the stored request JSON to the callback. The mode chosen at
 * construction picks the message text and decides whether a network failure stops the callback.
 * Since run dismisses a dialog and shows toasts, it must execute on the main thread.
 */
package app.handlers;

import android.app.AlertDialog;
import android.widget.Toast;

import com.lanterex.mobile.FastPos.FastActivity;

import org.json.JSONObject;

public final class CancelOrderResultRunnable implements Runnable {
    /**
     * Picks the branch in run; 0 to 4 have their own messages and any other value takes the
     * default branch.
     */
    public final int mode;
    public final FastActivity activity;
    public final AlertDialog progressDialog;
    /**
     * True when the request did not get through; in modes 0 to 4 it selects the error toast.
     */
    public final boolean networkFailed;
    /**
     * May be null, in which case the dialog is closed and nothing further happens on success.
     */
    public final FastActivity.JsonCallback callback;
    public final JSONObject requestBody;

    @Override
    public final void run() {
        // Each branch closes the dialog only if it is still showing, so a dialog already dismissed
        // elsewhere is left alone.
        switch (mode) {
            case 0:
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // In modes 0, 2 and 3 a failure ends run after the toast, so the callback is
                // skipped.
                if (networkFailed) {
                    Toast.makeText(activity, "Sunucuya ulaşılamadı. İptal işlemi gerçekleştirilemedi.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (callback != null) {
                    callback.onResult(requestBody);
                    return;
                }
                break;
            case 1:
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Modes 1 and 4 still call the callback after the failure toast, so the receiver
                // also sees failed requests.
                if (networkFailed) {
                    Toast.makeText(activity, "Sunucuya bağlanılamadı. Lütfen ağınızı kontrol edin.", Toast.LENGTH_LONG).show();
                }
                if (callback != null) {
                    callback.onResult(requestBody);
                }
                break;
            case 2:
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (networkFailed) {
                    Toast.makeText(activity, "Sunucu hatası: Sipariş iptal edilemedi.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (callback != null) {
                    callback.onResult(requestBody);
                    return;
                }
                break;
            case 3:
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (networkFailed) {
                    Toast.makeText(activity, "Bağlantı hatası! Siparişin ulaştığından emin olmak için lütfen kontrol edin.", Toast.LENGTH_LONG).show();
                    return;
                }
                if (callback != null) {
                    callback.onResult(requestBody);
                    return;
                }
                break;
            case 4:
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (networkFailed) {
                    Toast.makeText(activity, "Sunucu ile bağlantı kurulamadı.", Toast.LENGTH_LONG).show();
                }
                if (callback != null) {
                    callback.onResult(requestBody);
                }
                break;
            default:
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Here the flag is read the other way round: the callback runs only when
                // networkFailed is true, and the toast shows when it is false.
                if (networkFailed) {
                    if (callback != null) {
                        callback.onResult(requestBody);
                    }
                } else {
                    Toast.makeText(activity, "Sunucuya bağlanılamadı veya bir hata oluştu.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Arguments are the activity, the dialog, the failure flag, the callback and the request, with
     * the mode last.
     */
    public CancelOrderResultRunnable(FastActivity act, AlertDialog progressDialog2, boolean failed, FastActivity.JsonCallback cb, JSONObject request, int method) {
        this.mode = method;
        this.activity = act;
        progressDialog = progressDialog2;
        networkFailed = failed;
        callback = cb;
        requestBody = request;
    }
}
