/*
 * Mutable holder for one price-list line, with public fields written directly and read back
 * through getters; there are no setters or checks, so each field stays null or zero until
 * something assigns it.
 */
package app.ui;

public final class PriceRow {
    public short sequence;
    public short flag;
    public String vatCode;
    public String orderNo;
    public String lineNo;
    public String unit;
    public short count;
    public String priceList;
    public String cardCode;
    public String specialCode;
    public String code;
    public String name;
    public String payPlan;
    public String currency;

    public short getSequence() {
        return sequence;
    }

    /**
     * Returns the short count widened to int, while getSequence and getFlag keep their short type.
     */
    public int getCount() {
        return count;
    }

    public short getFlag() {
        return flag;
    }

    public String getName() {
        return name;
    }

    public String getPayPlan() {
        return payPlan;
    }

    public String getVatCode() {
        return vatCode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getLineNo() {
        return lineNo;
    }

    public String getUnit() {
        return unit;
    }

    public String getPriceList() {
        return priceList;
    }

    public String getCardCode() {
        return cardCode;
    }

    public String getSpecialCode() {
        return specialCode;
    }

    public String getCode() {
        return code;
    }

    public String getCurrency() {
        return currency;
    }
}
