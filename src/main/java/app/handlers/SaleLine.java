package app.handlers;

public final class SaleLine {

    public String name;
    public Short unit;
    public Integer code;
    public Double quantity;
    public Integer categoryId;
    public Double price;
    public Double total;
    public Double discount;
    public Double tax;
    public Integer status;
    public Double weight;
    public Short decimals;
    public String barcode;
    public Integer groupId;
    public int sortOrder;

    public SaleLine() {
        this.status = 0;
    }

    public SaleLine(int status) {
        this.status = status;
    }

    public final Double getQuantity() {
        return this.quantity;
    }

    public final Double getPrice() {
        return this.price;
    }

    public final Integer getCode() {
        return this.code;
    }

    public final Integer getCategoryId() {
        return this.categoryId;
    }

    public final Integer getGroupId() {
        return this.groupId;
    }

    public final Double getTax() {
        return this.tax;
    }
}
