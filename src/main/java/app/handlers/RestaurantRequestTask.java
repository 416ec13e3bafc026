package app.handlers;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import app.ui.ConnectionErrorTask;
import app.ui.JsonRequest;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.MyApplication;
import com.lanterex.mobile.SalonsActivity;

import org.json.JSONObject;

/**
 * Posts a request off the UI thread and hands the reply back on it. Mode 1: FastActivity's Pavo
 * credit fiche cancels (body, wait dialog, marker; the reply goes to DeskLockTask mode 1). Mode 2:
 * SalonsActivity's desk selection (activity, body {SalonId, DeskId, ClientId, SalesmanId}, callback;
 * the reply goes to ConnectionErrorTask).
 */
public final class RestaurantRequestTask implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int mode;

    public RestaurantRequestTask(Object first, Object second, Object third, int mode) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.mode = mode;
    }

    @Override
    public final void run() {
        JSONObject body = (JSONObject) (mode == 1 ? first : second);
        String path = mode == 1 ? "/api/pavo/cancelcreditfiches" : "/api/restaurant/createorder";
        JSONObject response = null;
        try {
            response = JsonRequest.post("http://" + MyApplication.serverHost + path, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean failed = response == null;
        if (failed) {
            response = new JSONObject();
        }
        Handler main = new Handler(Looper.getMainLooper());
        if (mode == 1) {
            main.post(new DeskLockTask((AlertDialog) second, (FastActivity.ActionMarker) third, response, 1));
        } else {
            main.post(new ConnectionErrorTask((SalonsActivity) first, failed, (SalonsActivity.SalonCallback) third, response));
        }
    }
}
