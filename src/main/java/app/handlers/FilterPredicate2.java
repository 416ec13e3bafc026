package app.handlers;

import app.core.ItemFilter;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.InvoiceCheckActivity;

/**
 * Predicate whose type picks the test. Type 0 matches a PriceInfo by group and index. Other types
 * match a LineAmount to the order line at index in the activity's item adapter.
 */
public final class FilterPredicate2 implements ItemFilter {
    public final int index;
    public final int type;
    public final Object value;

    public FilterPredicate2(int index, int type, Object value) {
        this.type = type;
        this.value = value;
        this.index = index;
    }

    @Override // app.core.ItemFilter
    public final boolean apply(Object candidate) {
        int type = this.type;
        int index = this.index;
        Object value = this.value;
        switch (type) {
            case 0:
                Short group = (Short) value;
                PriceInfo lineEntry = (PriceInfo) candidate;
                int i3 = FastActivity.DEFAULT_VALUE;
                return lineEntry.index.equals(group) && lineEntry.lineRef.equals(index);
            default:
                InvoiceCheckActivity invoiceCheckActivity = (InvoiceCheckActivity) value;
                InvoiceCheckActivity.LineAmount lineAmount = (InvoiceCheckActivity.LineAmount) candidate;
                int i4 = InvoiceCheckActivity.NONE;
                invoiceCheckActivity.getClass();
                // The item at index must be an InvoiceLine, or the cast throws ClassCastException.
                return lineAmount.ref.equals(((InvoiceCheckActivity.InvoiceLine) invoiceCheckActivity.itemAdapter.getItem(index)).orderTransRef);
        }
    }
}
