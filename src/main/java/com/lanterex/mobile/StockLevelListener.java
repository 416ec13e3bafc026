/*
 * Shows the on-hand stock quantity on the SeePriceActivity screen after a load reports success, by
 * reading ONHAND from the first row of TEMP_GNTOTST into the tvStock view.
 */
package com.lanterex.mobile;

import android.database.Cursor;
import android.widget.TextView;

public final class StockLevelListener implements JsonFetchTask.ResultListener {
    public final SeePriceActivity activity;

    public StockLevelListener(SeePriceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success) {
        SeePriceActivity activity = this.activity;
        if (success) {
            // The value stays 0.0 when there is no row or the query throws, and the view then
            // shows 0.00000 with the default locale's decimal separator.
            Double onHand = 0.0;
            try {
                Cursor cursor = activity.database.runRawQuery("SELECT * FROM TEMP_GNTOTST");
                if (cursor.moveToFirst()) {
                    onHand = cursor.getDouble(cursor.getColumnIndex("ONHAND"));
                }
                cursor.close();
            }
            catch (Exception ignored) {
            }

            TextView textView = activity.findViewById(R.id.tvStock);
            String formatted = String.format("%.5f", onHand);
            textView.setText(formatted);
        }
    }
}
