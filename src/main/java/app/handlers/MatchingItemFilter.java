/*
 * ItemFilter that accepts a SaleLine whose itemRef equals the itemRef of the first ItemDetails in
 * the held list. Every mode performs this same comparison.
 */
package app.handlers;

import app.core.ItemFilter;

import java.util.ArrayList;

public final class MatchingItemFilter implements ItemFilter {
    public final ArrayList items;
    public final int mode;

    @Override
    public final boolean apply(Object obj) {
        int currentMode = this.mode;
        ArrayList list = this.items;
        switch (currentMode) {
            case 0:
                // The list must be non-empty, or get(0) throws.
                return ((SaleLine) obj).itemRef.equals(((ItemDetails) list.get(0)).itemRef);
            default:
                return ((SaleLine) obj).itemRef.equals(((ItemDetails) list.get(0)).itemRef);
        }
    }

    public MatchingItemFilter(ArrayList items, int mode) {
        this.mode = mode;
        this.items = items;
    }

}
