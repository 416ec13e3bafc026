/*
 * Accepts item lines (LINETYPE 0 or 5) whose STOCKREF equals the STOCKREF in the cursor's current
 * row. The cursor is read at each call, so results change once the cursor moves.
 */
package com.lanterex.mobile;

import android.database.Cursor;

import app.core.ItemFilter;
import app.ledger.Record;

public final class StockMatchPredicate implements ItemFilter {
    public final Cursor stockCursor;

    public StockMatchPredicate(Cursor cursor) {
        this.stockCursor = cursor;
    }

    @Override
    public final boolean apply(Object obj) {
        Record record = (Record) obj;
        return (record.getField("LINETYPE").getIntValue().equals(0) || record.getField("LINETYPE").getIntValue().equals(5)) && record.getField("STOCKREF").getIntValue().equals(Integer.valueOf(this.stockCursor.getInt(this.stockCursor.getColumnIndex("STOCKREF"))));
    }
}
