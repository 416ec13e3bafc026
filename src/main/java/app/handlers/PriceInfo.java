package app.handlers;

/**
 * All fields are boxed and start null, so getPrice() can return null.
 */
public final class PriceInfo {
    public Short discountType;
    public Short newPrice;
    public Integer quantity;
    public Double price;
    public Double minPriceCode;
    public Short maxPriceCode;

    public final Double getPrice() {
        return this.price;
    }
}
