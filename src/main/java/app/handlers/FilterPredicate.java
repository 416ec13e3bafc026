/*
 * ItemFilter whose test is chosen by mode. Modes 0, 1, 3, 4 and 5 cast the object to SaleLine,
 * modes 2 and 6 cast it to PriceInfo, and any other mode accepts every object. An object of the
 * wrong type for the mode throws ClassCastException.
 */
package app.handlers;

import app.core.ItemFilter;
import app.core.RowRef;

public final class FilterPredicate implements ItemFilter {
    public final int mode;

    @Override
    public final boolean apply(Object obj) {
        int i = this.mode;
        boolean z = false;
        switch (i) {
            case 0:
                // Mode 0 keeps lines whose status is 0.
                if (((SaleLine) obj).status.shortValue() == 0) {
                    z = true;
                }
                return z;
            case 1:
                // Modes 1, 3 and 5 all apply this same lineType == 0 test.
                if (((SaleLine) obj).lineType.shortValue() == 0) {
                    z = true;
                }
                return z;
            case 2:
                if (((PriceInfo) obj).kind.equals((short) 2)) {
                    z = true;
                }
                return z;
            case 3:
                if (((SaleLine) obj).lineType.shortValue() == 0) {
                    z = true;
                }
                return z;
            case 4:
                SaleLine line = (SaleLine) obj;
                // Mode 4 requires both lineType and status to be 0.
                if ((line.lineType.shortValue() == 0) && (line.status.shortValue() == 0)) {
                    z = true;
                }
                return z;
            case 5:
                if (((SaleLine) obj).lineType.shortValue() == 0) {
                    z = true;
                }
                return z;
            case 6:
                PriceInfo priceInfo = (PriceInfo) obj;
                // Mode 6 needs kind 2 together with discType 1. Mode 2, above, checks kind alone.
                if ((priceInfo.kind.shortValue() == 2) && (priceInfo.discType.shortValue() == 1)) {
                    z = true;
                }
                return z;
            default:
                // The cast still runs, so an object that is not a RowRef throws even though the
                // result is always true.
                RowRef row = (RowRef) obj;
                return true;
        }
    }

    public FilterPredicate(int mode) {
        this.mode = mode;
    }
}
