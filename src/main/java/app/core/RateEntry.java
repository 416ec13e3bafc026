package app.core;

/**
 * Holds a label, rate, one-character symbol and fee, each final and set once by the constructor.
 */
public final class RateEntry {
    public final String label;
    public final Double rate;
    public final char symbol;
    public final Double fee;

    public RateEntry(String label, Double rate, char symbol, Double fee) {
        this.label = label;
        this.rate = rate;
        this.symbol = symbol;
        this.fee = fee;
    }
}
