/*
 * Accepts records with LINETYPE 2, GLOBTRANS 1 and a DISCPER equal to the given discount.
 * Double.equals is exact, so 10.0 and 10.0001 differ, and a null discount matches nothing.
 */
package com.lanterex.mobile;

import app.core.ItemFilter;
import app.ledger.Record;

public final class DiscountLineFilter implements ItemFilter {
    public final Double discount;

    public DiscountLineFilter(Double discount) {
        this.discount = discount;
    }

    @Override
    public final boolean apply(Object obj) {
        Record record = (Record) obj;
        return record.getField("LINETYPE").getIntValue().equals(2) && record.getField("GLOBTRANS").getIntValue().equals(1) && record.getField("DISCPER").getDoubleValue().equals(this.discount);
    }
}
