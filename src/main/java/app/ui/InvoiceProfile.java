/*
 * Invoice profile kinds, each paired with a fixed integer code from getCode.
 */
package app.ui;

public enum InvoiceProfile {
    Undefined(0),
    eTemel(1),
    eTicari(2);

    public final int code;

    InvoiceProfile(int i) {
        code = i;
    }

    public final int getCode() {
        return code;
    }
}
