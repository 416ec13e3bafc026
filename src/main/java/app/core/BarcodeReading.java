package app.core;

/**
 * A scanned barcode read as an item code and a quantity (weighed or counted scale barcodes carry
 * both).
 */
public final class BarcodeReading {
    public String code;
    public Double amount;

    public BarcodeReading(String code, Double amount) {
        this.code = code;
        this.amount = amount;
    }
}
