package app.ui;

import app.core.ClientRecord;
import app.core.FilterCriteria;
import app.core.ItemFilter;

import com.lanterex.mobile.KelebekForwarding;

/**
 * Kind 0 casts target to ClientRecord and compares itemRef. Every other kind casts to
 * FilterCriteria and compares its itemRef. A target of the wrong type throws ClassCastException.
 */
public final class RecordMatcher implements ItemFilter {
    public final int kind;
    public final Integer value;

    @Override
    public final boolean apply(Object target) {
        FilterCriteria criteria;
        int forwardingValue;
        switch (kind) {
            case 0:
                if (!((ClientRecord)target).itemRef.equals(value)) {
                    return false;
                }

                return true;
            case 1:
                criteria = (FilterCriteria)target;
                // the field is read but its value is not used
                forwardingValue = KelebekForwarding.ZERO;
                if (!criteria.itemRef.equals(value)) {
                    return false;
                }

                return true;
            // Kind 2 and the default branch behave exactly like kind 1.
            case 2:
                criteria = (FilterCriteria)target;
                forwardingValue = KelebekForwarding.ZERO;
                if (!criteria.itemRef.equals(value)) {
                    return false;
                }

                return true;
            default:
                criteria = (FilterCriteria)target;
                forwardingValue = KelebekForwarding.ZERO;
                if (!criteria.itemRef.equals(value)) {
                    return false;
                }

                return true;
        }
    }

    public RecordMatcher(int kind, Integer value) {
        super();
        this.kind = kind;
        this.value = value;
    }
}
