/*
 * Filter that accepts a LineAmount whose ref equals the orderTransRef of the invoice check list
 * line at a fixed position. The adapter is read on every call, so the test follows whatever line
 * currently sits at that index.
 */
package app.ui;

import app.core.ItemFilter;

import com.lanterex.mobile.InvoiceCheckActivity;

public final class ItemMatchPredicate implements ItemFilter {
    public final InvoiceCheckActivity activity;
    public final int                  position;

    public ItemMatchPredicate(final InvoiceCheckActivity activity, final int position) {
        super();
        this.activity = activity;
        this.position = position;
    }


    @Override
    public final boolean apply(final Object obj) {
        // Every object passed in must be a LineAmount, or the cast throws ClassCastException.
        final InvoiceCheckActivity.LineAmount o = (InvoiceCheckActivity.LineAmount) obj;
        final InvoiceCheckActivity activity = this.activity;
        final int NONE = InvoiceCheckActivity.NONE;
        return o.ref.equals(activity.itemAdapter.getItem(this.position).orderTransRef);
    }
}
