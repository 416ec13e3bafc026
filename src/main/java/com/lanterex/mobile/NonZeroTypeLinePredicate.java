/*
 * Accepts a record only when its LINETYPE field is 0 or 5; every other line type is rejected.
 */
package com.lanterex.mobile;

import app.core.ItemFilter;
import app.ledger.Record;

public final class NonZeroTypeLinePredicate implements ItemFilter {
    public NonZeroTypeLinePredicate() {
    }

    @Override
    public boolean apply(Object obj) {
        Record line = (Record) obj;
        return line.getField("LINETYPE").getIntValue().equals(0) || line.getField("LINETYPE").getIntValue().equals(5);
    }
}
