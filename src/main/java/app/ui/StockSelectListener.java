/*
 * Reads the document lines through getLines on the session ledger and scans them in order,
 * stopping at the first match, so if LOGICALREF values repeat only the earliest line changes.
 * codes is indexed by the clicked position, so its order must match the dialog's list, and
 * refreshList runs even when no line matches.
 */
package app.ui;

import android.content.DialogInterface;

import app.core.CodeLabel;
import app.ledger.DocumentLines;
import app.ledger.Record;

import com.lanterex.mobile.OrderEnterActivity;

/**
 * Sets STOCKREF of the line whose LOGICALREF equals activity.lineReference to the chosen code.
 */
public final class StockSelectListener implements DialogInterface.OnClickListener {
	public final OrderEnterActivity activity;
	public final CodeLabel[] codes;
	public StockSelectListener(OrderEnterActivity activity, CodeLabel[] codes) {
		this.activity = activity;
		this.codes = codes;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
            OrderEnterActivity activity = this.activity;
            Record[] lines = ((DocumentLines) activity.getLines(OrderEnterActivity.session.ledger)).rows;
            // Find the line whose LOGICALREF matches the selected line
            Record listData = null;
            for (Record line : lines) {
                if (line.getField("LOGICALREF").getValue().equals(activity.lineReference)) {
                    listData = line;
                    break;
                }
            }
            if (listData != null)
                listData.getField("STOCKREF").setValue(this.codes[which].code);
            activity.refreshList();
        }
}
