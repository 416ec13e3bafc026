package app.core;

public interface ItemFilter<T>
{
    /**
     * Apply an item based on a condition
     * @param item an Item
     * @return true if the item shall be included
     */
    boolean apply(T item);
}
