/*
 * Matches list elements against one int value, with the element type chosen by type. Type 0
 * accepts a PriceInfo whose kind is 2, whose discType is 0 and whose lineRef equals value. Types 1
 * and 2 compare a RowRef's ref, and type 3 and any other value compare a plain Integer.
 */
package app.handlers;

import app.core.ItemFilter;
import app.core.RowRef;

public final class ItemMatchPredicate implements ItemFilter {
    public final int value;
    public final int type;

    @Override
    public boolean apply(Object obj) {
        switch (type) {
            case 0:
                PriceInfo priceInfo = (PriceInfo) obj;
                return priceInfo.kind.shortValue() == 2 && priceInfo.discType.shortValue() == 0 &&
                       priceInfo.lineRef.equals(Integer.valueOf(value));
            case 1:
                return ((RowRef) obj).ref.equals(Integer.valueOf(value));
            case 2:
                return ((RowRef) obj).ref.equals(Integer.valueOf(value));
            case 3:
                return ((Integer) obj).equals(Integer.valueOf(value));
            default:
                return ((Integer) obj).equals(Integer.valueOf(value));
        }
    }

    public ItemMatchPredicate(int value, int type) {
        this.type = type;
        this.value = value;
    }
}
