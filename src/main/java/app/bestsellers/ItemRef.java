package app.bestsellers;

/** One best-selling item of FastActivity.loadMaxSales (TEMP_MAXSALES): its ref, name, sold amount and total. */
public final class ItemRef {
    public final int logicalRef;
    public final String name;
    public final double amount;
    public final double total;

    public ItemRef(int logicalRef, String name, double amount, double total) {
        this.logicalRef = logicalRef;
        this.name = name;
        this.amount = amount;
        this.total = total;
    }
}
