package com.lanterex.mobile;

import app.core.ItemFilter;
import app.ledger.Record;

/**
 * Picks the item lines (LINETYPE 0), whose prices the customer's last sale price replaces.
 */
public final class LastPriceLineFilter implements ItemFilter {
    @Override
    public boolean apply(Object obj) {
        return ((Record) obj).getField("LINETYPE").getIntValue() == 0;
    }
}
