package app.ui;

import android.app.AlertDialog;

import app.core.ItemRegistry;
import app.handlers.SaleLine;

import com.lanterex.mobile.FastPos.FastActivity;

import java.util.List;

import org.json.JSONObject;

/**
 * Reply of a split bill (/api/restaurant/paidpayment): once the server has booked the shares, the
 * sale holds only the lines paid now (their amount is the share) and the payment dialog opens for
 * them; a refusal shows the server's message.
 */
public final class PaymentResultCallback implements FastActivity.JsonCallback {
    public final FastActivity activity;
    public final AlertDialog dialog;
    public final List<SaleLine> paidLines;

    public PaymentResultCallback(FastActivity activity, AlertDialog dialog, List<SaleLine> paidLines) {
        this.activity = activity;
        this.dialog = dialog;
        this.paidLines = paidLines;
    }

    @Override
    public final void onResult(JSONObject response) {
        if (response == null || !response.optBoolean("success")) {
            AppUtils.showToast(activity, response == null ? "Sunucu hatası" : response.optString("message"));
            return;
        }
        dialog.dismiss();
        for (SaleLine line : paidLines) {
            line.amount = line.splitAmount;
        }
        ItemRegistry.items.clear();
        ItemRegistry.items.addAll(paidLines);
        activity.refreshScreen();
        activity.showPaymentDialog();
    }
}
