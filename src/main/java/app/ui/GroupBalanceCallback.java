package app.ui;

import android.database.Cursor;
import android.widget.TextView;

import com.lanterex.mobile.CustomerInfoActivity;
import com.lanterex.mobile.JsonFetchTask;

/**
 * CustomerInfoActivity's group-firm balance (ViewActionListener kind 0), fetched into TEMP_GRPFIRM:
 * TOTTYP 1 goes to the TL view and TOTTYP 2 to the USD view.
 */
public final class GroupBalanceCallback implements JsonFetchTask.ResultListener {
    public final CustomerInfoActivity activity;
    public final TextView localView;
    public final TextView reportView;

    public GroupBalanceCallback(CustomerInfoActivity activity, TextView localView, TextView reportView) {
        this.activity = activity;
        this.localView = localView;
        this.reportView = reportView;
    }

    @Override
    public void onResult(boolean online) {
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
                        localView.setText(total);
                    } else if (type == 2) {
                        reportView.setText(total);
                    }
                } while (c.moveToNext());
            }
        } finally {
            c.close();
        }
    }
}
