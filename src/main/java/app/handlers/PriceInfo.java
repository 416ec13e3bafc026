package app.handlers;

/**
 * A discount of the fast sale (ItemRegistry.pending): kind 2, discType 0 for a line (lineRef is the
 * line's lineId) or 1 for the whole document; rate in percent, amount as computed. All fields are
 * boxed and start null, so getRate() can return null.
 */
public final class PriceInfo {
    public Short index;
    public Short kind;
    public Integer lineRef;
    public Double rate;
    public Double amount;
    public Short discType;

    public final Double getRate() {
        return this.rate;
    }
}
