/*
 * Accepts a ledger record that matches the cursor's current row on STOCKREF, on ORDTRANSREF
 * against the row's LOGICALREF, and on ORDFICHEREF. The cursor is read on every apply call, so
 * results follow its position; it is neither moved nor closed here.
 */
package com.lanterex.mobile;

import android.database.Cursor;

import app.core.ItemFilter;
import app.ledger.Record;

public final class MatchOrderLinePredicate implements ItemFilter {
    public final Cursor cursor;

    @Override
    public boolean apply(Object obj) {
        Record line = (Record) obj;
        return line.getField("STOCKREF").getIntValue().equals(this.cursor.getInt(this.cursor.getColumnIndex("STOCKREF")))
                && line.getField("ORDTRANSREF").getIntValue().equals(this.cursor.getInt(this.cursor.getColumnIndex("LOGICALREF")))
                && line.getField("ORDFICHEREF").getIntValue().equals(this.cursor.getInt(this.cursor.getColumnIndex("ORDFICHEREF")));
    }

    public MatchOrderLinePredicate(Cursor cursor2) {
        this.cursor = cursor2;
    }
}
