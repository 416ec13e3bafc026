/*
 * Predicates that CollectionFilter uses to pick list entries, with the mode choosing both the test
 * and the type the object is cast to. An object of the wrong type throws ClassCastException. Modes
 * 0, 3, 8 and 10 keep PriceInfo entries with kind 2 and discType 1, and modes 3, 8 and 10 also
 * need a nonzero rate. Mode 1 keeps SaleLines with status 1, and modes 2, 4, 5, 7 and 9 keep
 * lineType 0. Mode 6 and any unknown mode check ItemRow ids against a fixed set.
 */
package app.handlers;

import app.core.ItemFilter;
import app.core.ItemRow;

import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.RouteActivity;

public final class RowFilter implements ItemFilter, FastActivity.ActionMarker {
    public final int mode;

    public RowFilter(int mode) {
        this.mode = mode;
    }

    @Override // app.core.ItemFilter
    public final boolean apply(Object obj) {
        switch (this.mode) {
            case 0:
                PriceInfo lineEntry = (PriceInfo) obj;
                int i = FastActivity.DEFAULT_VALUE;
                // kind and discType are Shorts, and shortValue throws NullPointerException if
                // either one is null.
                return lineEntry.kind.shortValue() == 2 && lineEntry.discType.shortValue() == 1;
            case 1:
                SaleLine productInfo = (SaleLine) obj;
                int i2 = FastActivity.DEFAULT_VALUE;
                // OrderResponseCallback mode 0 gives status 1 to every line it loads from the
                // server, so this mode keeps those lines.
                return productInfo.status.shortValue() == 1;
            case 2:
                SaleLine productInfo2 = (SaleLine) obj;
                int i3 = FastActivity.DEFAULT_VALUE;
                return productInfo2.lineType.shortValue() == 0;
            case 3:
                PriceInfo lineEntry2 = (PriceInfo) obj;
                int i4 = FastActivity.DEFAULT_VALUE;
                // This is mode 0 plus a rate test. For example, kind 2, discType 1 and rate 5.0
                // passes, while the same entry with rate 0.0 fails.
                return lineEntry2.kind.shortValue() == 2 && lineEntry2.discType.shortValue() == 1 && lineEntry2.rate.doubleValue() != 0.0d;
            case 4:
                SaleLine productInfo3 = (SaleLine) obj;
                int i5 = FastActivity.DEFAULT_VALUE;
                return productInfo3.lineType.shortValue() == 0;
            case 5:
                SaleLine productInfo4 = (SaleLine) obj;
                int i6 = FastActivity.DEFAULT_VALUE;
                return productInfo4.lineType.shortValue() == 0;
            case 6:
            // case 6 and default share one body, so an unknown mode tests ItemRow ids instead of
            // failing.
            default:
                ItemRow itemRow = (ItemRow) obj;
                int i7 = RouteActivity.DEFAULT_VALUE;
                // Integer.equals with an int literal autoboxes, so this matches by value. A null
                // id throws NullPointerException.
                return itemRow.id.equals(19) || itemRow.id.equals(17) || itemRow.id.equals(35) || itemRow.id.equals(29) || itemRow.id.equals(32) || itemRow.id.equals(33) || itemRow.id.equals(20);
            // case 7 comes after default in the source, but a switch matches by value, so mode 7
            // still reaches this branch.
            case 7:
                SaleLine productInfo5 = (SaleLine) obj;
                int i8 = FastActivity.DEFAULT_VALUE;
                return productInfo5.lineType.shortValue() == 0;
            case 8:
                PriceInfo lineEntry3 = (PriceInfo) obj;
                int i9 = FastActivity.DEFAULT_VALUE;
                return lineEntry3.kind.shortValue() == 2 && lineEntry3.discType.shortValue() == 1 && lineEntry3.rate.doubleValue() != 0.0d;
            case 9:
                SaleLine productInfo6 = (SaleLine) obj;
                int i10 = FastActivity.DEFAULT_VALUE;
                return productInfo6.lineType.shortValue() == 0;
            case 10:
                PriceInfo lineEntry4 = (PriceInfo) obj;
                int i11 = FastActivity.DEFAULT_VALUE;
                return lineEntry4.kind.shortValue() == 2 && lineEntry4.discType.shortValue() == 1 && lineEntry4.rate.doubleValue() != 0.0d;
        }
    }
}
