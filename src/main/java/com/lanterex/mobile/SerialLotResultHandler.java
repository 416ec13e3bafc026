/*
 * Receives the online answer to a serial or lot lookup. On success it appends one ItemRecord,
 * built from myItems, to the activity's serialLines and redraws them. A null response is shown as
 * offline, and an ItemInfo other than "Successful" shows the response's ErrorMessage. A response
 * without myItems is dropped with no message.
 */
package com.lanterex.mobile;

import app.core.ItemRecord;
import app.ui.AppUtils;
import app.ui.ReportUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public final class SerialLotResultHandler implements ItemInfoActivity.ResponseListener {
    public final LinesEntryActivity activity;

    public SerialLotResultHandler(LinesEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject response) {
        LinesEntryActivity activity = this.activity;
        if (response == null) {
            AppUtils.showCustomToast(activity, "Cihaz çevrimdışı!!  ");
            return;
        }
        try {
            // The text is trimmed first, so "Successful " with a trailing space still counts as
            // success.
            String itemInfo = response.getString("ItemInfo").trim();
            // ErrorMessage is read before the status check, so a response without that key goes to
            // the catch and no toast is shown.
            String errorMessage = response.getString("ErrorMessage");
            if (!itemInfo.equals("Successful")) {
                AppUtils.showCustomToast(activity, errorMessage);
                return;
            }
            if (!response.has("myItems")) return;
            JSONObject item = response.getJSONObject("myItems");
            @SuppressWarnings("unchecked")
            ArrayList<ItemRecord> serialLines = activity.serialLines;
            OrderEnterActivity.session.ledger.getField("LOGICALREF").getIntValue();
            // LOGICALREF, SLTYPE and STATE go through ReportUtils conversions, while CODE and NAME
            // are taken as trimmed text.
            int logicalRefInt = ReportUtils.toIntegerOrZero(item.get("LOGICALREF"));
            short slType = ReportUtils.toShortOrZero(item.get("SLTYPE"));
            short state = ReportUtils.toShortOrZero(item.get("STATE"));
            String code = item.get("CODE").toString().trim();
            String name = item.get("NAME").toString().trim();
            serialLines.add(new ItemRecord(0, 0, logicalRefInt, slType, state, 1.0, code, name, 0, true, 0, 0.0, 0.0, 1.0, ""));
            activity.renderSerialRows();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
