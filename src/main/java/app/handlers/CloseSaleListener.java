package app.handlers;

import app.ui.AppUtils;

import com.lanterex.mobile.FastPos.FastActivity;

import org.json.JSONObject;

/**
 * Reply of FastActivity.closeSale (/api/restaurant/closeorder): a refused close shows the server's
 * message.
 */
public final class CloseSaleListener implements FastActivity.JsonCallback {
    public final FastActivity activity;
    public final int doneAction;
    public final int salonId;
    public final int deskId;

    public CloseSaleListener(FastActivity activity, int doneAction, int salonId, int deskId) {
        this.activity = activity;
        this.doneAction = doneAction;
        this.salonId = salonId;
        this.deskId = deskId;
    }

    @Override
    public final void onResult(JSONObject response) {
        if (!response.optBoolean("success")) {
            AppUtils.showToast(activity, response.optString("message", "Sipariş kapatılamadı."));
        }
    }
}
