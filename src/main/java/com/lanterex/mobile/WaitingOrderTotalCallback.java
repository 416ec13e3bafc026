/*
 * Shows the AMOUNT of the first row of TEMP_WAITORFICHEAMOUNT, to two decimals, in a
 * SeePriceActivity text view once a JsonFetchTask reports an active result.
 */
package com.lanterex.mobile;

import android.database.Cursor;
import android.widget.TextView;

public final class WaitingOrderTotalCallback implements JsonFetchTask.ResultListener {
    public final SeePriceActivity activity;

    public WaitingOrderTotalCallback(SeePriceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean active) {
        SeePriceActivity activity = this.activity;
        if (active) {
            // Stays 0.0 when the table has no rows or the read throws, so the view then shows
            // 0.00.
            Double amount = 0.0;
            try {
                Cursor cursor = activity.database.runRawQuery("SELECT * FROM TEMP_WAITORFICHEAMOUNT");
                if (cursor.moveToFirst()) {
                    amount = cursor.getDouble(cursor.getColumnIndex("AMOUNT"));
                }
                cursor.close();
            } catch (Exception e) {
            }
            ((TextView) activity.findViewById(R.id.tvBekleyenToplamSatisSiparis)).setText(String.format("%.2f", amount));
        }
    }
}
