package app.core;

/**
 * One row of the order check in OrderEnterActivity.showDiscrepancies: an item code and name, the
 * entered amount, the amount still waiting on the order, and a text such as "2.0 Fazla".
 */
public final class DiscrepancyRow {
    public final String code;
    public final String name;
    public final double amount;
    public final double waitAmount;
    public final String description;

    public DiscrepancyRow(String code, String name, double amount, double waitAmount, String description) {
        this.code = code;
        this.name = name;
        this.amount = amount;
        this.waitAmount = waitAmount;
        this.description = description;
    }
}
