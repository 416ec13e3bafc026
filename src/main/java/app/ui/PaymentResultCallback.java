package app.ui;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.TextView;
import android.widget.Toast;

import com.lanterex.mobile.CustomerInfoActivity;
import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.JsonFetchTask;

import org.json.JSONObject;

/**
 * Two replies under one shape (owner, view, extra); each method casts to its own types.
 * onResult(boolean): CustomerInfoActivity's group-firm balance fetched into TEMP_GRPFIRM, shown as
 * TOTTYP 1 in the TL view and TOTTYP 2 in the USD view.
 * onResult(JSONObject): FastActivity's split-bill payment (paidpayment) for the chosen lines.
 */
public final class PaymentResultCallback implements JsonFetchTask.ResultListener, FastActivity.JsonCallback {
    public final Object owner;
    public final Object view;
    public final Object extra;

    public PaymentResultCallback(Object owner, Object view, Object extra) {
        this.owner = owner;
        this.view = view;
        this.extra = extra;
    }

    @Override
    public void onResult(boolean online) {
        CustomerInfoActivity activity = (CustomerInfoActivity) owner;
        if (!online) {
            AppUtils.showCustomToast(activity, "Cihaz çevrimdışı!!  ");
            return;
        }
        Cursor c = activity.settings.runRawQuery("SELECT TOTTYP, HEHE FROM TEMP_GRPFIRM");
        if (c == null) {
            return;
        }
        try {
            if (c.moveToFirst()) {
                do {
                    int type = c.getInt(c.getColumnIndex("TOTTYP"));
                    String total = ReportUtils.formatMoney(c.getDouble(c.getColumnIndex("HEHE")));
                    if (type == 1) {
                        ((TextView) view).setText(total);
                    } else if (type == 2) {
                        ((TextView) extra).setText(total);
                    }
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
    }

    @Override
    public void onResult(JSONObject response) {
        FastActivity activity = (FastActivity) owner;
        // The paid lines were sent with their chosen quantities; the dialog closes once the
        // server accepts them.
        if (response != null && response.optBoolean("success")) {
            ((AlertDialog) view).dismiss();
            activity.refreshScreen();
        } else {
            Toast.makeText(activity, "Sunucuya bağlanılamadı veya bir hata oluştu.", Toast.LENGTH_LONG).show();
        }
    }
}
