/*
 * Bumps the barcode-read counter on one document line, found by its LOGICALREF among the lines the
 * activity returns for the static session ledger.
 */
package com.lanterex.mobile;

import app.ledger.DocumentLines;
import app.ledger.Record;
import app.ledger.Row;

public final class BarcodeCounter {
    public final OrderEnterActivity activity;

    public BarcodeCounter(OrderEnterActivity activity) {
        this.activity = activity;
    }

    /**
     * Scans linearly and updates only the first matching line. A null or unknown logicalRef
     * changes nothing, since equals then never succeeds.
     */
    public final void incrementReadingCount(Integer logicalRef) {
        Row row = OrderEnterActivity.session.ledger;
        Record[] rows = ((DocumentLines) this.activity.getLines(row)).rows;
        int length = rows.length;
        Record match = null;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            Record record = rows[i];
            if (record.getField("LOGICALREF").getIntValue().equals(logicalRef)) {
                match = record;
                break;
            }
            i++;
        }
        if (match != null) {
            Integer count = match.getField("NUMBEROFREADINGBARCODE").getIntValue();
            // Writes back the old count plus one, so 3 becomes 4.
            match.getField("NUMBEROFREADINGBARCODE").setValue(count.intValue() + 1);
        }
    }
}
