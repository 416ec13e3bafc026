package com.lanterex.mobile;

import app.core.ItemFilter;
import app.ledger.Record;

/**
 * Picks the lines that move stock (LINETYPE 0, 1 or 5), whose serial/lot rows the save checks.
 */
public final class SerialLotLineFilter implements ItemFilter {
    @Override
    public boolean apply(Object obj) {
        int lineType = ((Record) obj).getField("LINETYPE").getIntValue();
        return lineType == 0 || lineType == 1 || lineType == 5;
    }
}
