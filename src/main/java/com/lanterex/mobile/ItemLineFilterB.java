/*
 * Accepts records whose LINETYPE is 0 or 5 and rejects all others; every object passed in must be
 * a Record.
 */
package com.lanterex.mobile;

import app.core.ItemFilter;
import app.ledger.Record;

public final class ItemLineFilterB implements ItemFilter {
    public ItemLineFilterB() {
    }

    @Override
    public final boolean apply(Object obj) {
        Record record = (Record) obj;
        return record.getField("LINETYPE").getIntValue().equals(0) || record.getField("LINETYPE").getIntValue().equals(5);
    }
}
