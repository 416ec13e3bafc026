package app.util;

import app.core.ItemFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Filters a collection or an array with an ItemFilter. The source is left as it is.
 */
public final class CollectionFilter {
    private CollectionFilter() {
    }

    /**
     * Every item the filter accepts, in the source order.
     */
    public static ArrayList filter(Collection items, ItemFilter filter) {
        ArrayList result = new ArrayList();
        for (Object item : items) {
            if (filter.apply(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public static ArrayList filter(Object[] items, ItemFilter filter) {
        return filter(Arrays.asList(items), filter);
    }

    /**
     * The first item the filter accepts, or null.
     */
    public static Object findFirst(Collection items, ItemFilter filter) {
        for (Object item : items) {
            if (filter.apply(item)) {
                return item;
            }
        }
        return null;
    }

    public static Object findFirst(Object[] items, ItemFilter filter) {
        return findFirst(Arrays.asList(items), filter);
    }
}
