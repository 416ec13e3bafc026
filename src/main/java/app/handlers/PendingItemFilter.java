/*
 * ItemFilter over PriceInfo records that accepts those tied to the held sale line. A record passes
 * when kind is 2, discType is 0, lineRef equals the line's lineId, and rate is non-zero. Every
 * mode runs this same test.
 */
package app.handlers;

import app.core.ItemFilter;

public final class PendingItemFilter implements ItemFilter {
    public final SaleLine item;
    public final int mode;

    @Override
    public final boolean apply(Object obj) {
        int i = this.mode;
        SaleLine line = this.item;
        boolean z = false;
        switch (i) {
            case 0:
                PriceInfo info = (PriceInfo) obj;
                // The checks short-circuit from left to right, so lineRef is compared only once
                // kind and discType match. A record with rate 0 is rejected even when every other
                // field matches.
                if ((info.kind.shortValue() == 2) && (info.discType.shortValue() == 0) && (info.lineRef.equals(line.lineId)) && (info.rate.doubleValue() != 0)) {
                    z = true;
                }
                return z;
            case 1:
                info = (PriceInfo) obj;
                if ((info.kind.shortValue() == 2) && (info.discType.shortValue() == 0) && (info.lineRef.equals(line.lineId)) && (info.rate.doubleValue() != 0)) {
                    z = true;
                }
                return z;
            default:
                info = (PriceInfo) obj;
                if ((info.kind.shortValue() == 2) && (info.discType.shortValue() == 0) && (info.lineRef.equals(line.lineId)) && (info.rate.doubleValue() != 0)) {
                    z = true;
                }
                return z;
        }
    }

    public PendingItemFilter(SaleLine item, int mode) {
        this.mode = mode;
        this.item = item;
    }

}
