/*
 * Accepts a record only when its AMOUNT equals 0.0 and its LINETYPE is 0; lines of other types
 * with no amount are not accepted.
 */
package com.lanterex.mobile;

import app.core.ItemFilter;
import app.ledger.Record;

public final class ZeroAmountLinePredicate implements ItemFilter {
    public ZeroAmountLinePredicate() {
    }

    @Override
    public boolean apply(Object obj) {
        Record line = (Record) obj;
        return line.getField("AMOUNT").getDoubleValue().equals(0.0d) && line.getField("LINETYPE").getIntValue().equals(0);
    }
}
