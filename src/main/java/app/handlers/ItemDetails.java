package app.handlers;

/**
 * Plain mutable holder. The boxed quantity and price fields start as null, so check them before
 * unboxing.
 */
public final class ItemDetails {
    public String label;
    public Integer minQuantity;
    public Integer maxQuantity;
    public Integer stepQuantity;
    public int count;
    public Double unitPrice;
    public Double totalPrice;
    public boolean selected = false;
}
