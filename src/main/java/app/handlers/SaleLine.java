package app.handlers;

/**
 * One line of the fast sale (ItemRegistry.items). lineId numbers the line (ItemRegistry.add gives
 * the next free number to a line that has 0); status 1 marks a line already sent as an order.
 */
public final class SaleLine {

    public String name;
    public Short lineType;
    public Integer itemRef;
    public Double amount;
    public Integer unitRef;
    public Double price;
    public Double total;
    public Double netTotal;
    public Double vat;
    public Integer lineId;
    public Double splitAmount;
    public Short status;
    public String note;
    public Integer unitSetRef;
    public int unitType;

    public SaleLine() {
        this.lineId = 0;
    }

    public SaleLine(int lineId) {
        this.lineId = lineId;
    }

    public final Double getAmount() {
        return this.amount;
    }

    public final Double getPrice() {
        return this.price;
    }

    public final Integer getItemRef() {
        return this.itemRef;
    }

    public final Integer getUnitRef() {
        return this.unitRef;
    }

    public final Integer getUnitSetRef() {
        return this.unitSetRef;
    }

    public final Double getVat() {
        return this.vat;
    }
}
