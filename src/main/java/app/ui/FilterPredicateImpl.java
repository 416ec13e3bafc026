/*
 * Accepts an item when its ref equals the criteria's logical reference. Every type value falls
 * into the same branch, so the type field never changes the outcome.
 */
package app.ui;

import app.core.FilterCriteria;
import app.core.ItemFilter;
import app.core.RowRef;

import com.lanterex.mobile.KelebekForwarding;

public final class FilterPredicateImpl implements ItemFilter {


    public final int type;
    public final FilterCriteria filter;

    public FilterPredicateImpl(FilterCriteria filter, int type) {
        this.type = type;
        this.filter = filter;
    }

    @Override
    public boolean apply(Object i) {
        switch (type) {
            case 0:
            default:
                int zero = KelebekForwarding.ZERO;
                // Items must be RowRef instances; any other object throws a ClassCastException.
                RowRef row = (RowRef) i;
                return row.ref.equals(filter.logicalRef);
        }
    }
}
