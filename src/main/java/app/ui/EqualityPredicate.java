/*
 * Item filter that tests one value for equality with a fixed integer; type selects whether that
 * value is a RowRef's group or the input itself as an Integer.
 */
package app.ui;

import app.core.ItemFilter;
import app.core.RowRef;

public final class EqualityPredicate implements ItemFilter {
    public final int type;
    public final int expected;

    /**
     * Arguments come as (expected, type), the reverse of the field order.
     */
    public EqualityPredicate(int expected, int type) {
        this.type = type;
        this.expected = expected;
    }

    @Override
    public boolean apply(Object input) {
        // Types 0, 1 and 2 all compare RowRef.group; any other type casts the input to Integer,
        // and input of another class throws ClassCastException.
        switch (type) {
            case 0:
                RowRef row = (RowRef) input;
                return row.group.equals(expected);
            case 1:
                RowRef ref1 = (RowRef) input;
                return ref1.group.equals(expected);
            case 2:
                RowRef ref2 = (RowRef) input;
                return ref2.group.equals(expected);
            default:
                Integer value = (Integer) input;
                return value.equals(expected);
        }
    }
}
