/*
 * Delivery kinds, each carrying a fixed integer code returned by getCode.
 */
package app.ui;

public enum DeliveryType {
    Undefined(0),
    eKagit(1),
    eMail(2);

    public final int code;

    DeliveryType(int i) {
        code = i;
    }

    public final int getCode() {
        return code;
    }
}
