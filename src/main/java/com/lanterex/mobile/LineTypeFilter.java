/*
 * Accepts a Record only when its LINETYPE value equals Integer 0 or 5. Because equals compares
 * against autoboxed ints, a value held as another numeric type, such as Long 0, does not match.
 */
package com.lanterex.mobile;

import app.core.ItemFilter;
import app.ledger.Record;

public final class LineTypeFilter implements ItemFilter {
    @Override
    public final boolean apply(Object o) {
        Record r = (Record) o;
        return r.getField("LINETYPE").getValue().equals(0)
            || r.getField("LINETYPE").getValue().equals(5);
    }
}
