package app.ui;

import android.content.DialogInterface;

import app.core.ItemRecord;

import com.lanterex.mobile.LinesEntryActivity;
import com.lanterex.mobile.QueryResultCallback;

import java.util.HashMap;

/**
 * "Evet" to defining a serial number that is not registered: it joins the line's serial list as a
 * new serial (state 0, amount 1) under a reference below every one in the list, so that it is
 * saved as a SERILOTN row of its own, and the list is drawn again.
 */
public final class LinesEntryConfirmListener implements DialogInterface.OnClickListener {
    public final QueryResultCallback callback;
    public final String serialCode;

    public LinesEntryConfirmListener(QueryResultCallback callback, String serialCode) {
        this.callback = callback;
        this.serialCode = serialCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LinesEntryActivity activity = callback.activity;
        int ref = 0;
        for (ItemRecord line : activity.serialLines)
            ref = Math.min(ref, line.slRef);
        HashMap row = new HashMap();
        row.put("SLREF", ref - 1);
        row.put("SLCODE", serialCode);
        row.put("SLNAME", serialCode);
        row.put("SLTYPE", activity.lineData.trackType);
        row.put("SLSTATE", 0);
        row.put("REMAMOUNT", 1);
        new LineAdder(activity).add(row);
        activity.renderSerialRows();
    }
}
