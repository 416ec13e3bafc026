package app.ui;

/**
 * Each constant holds the EINVOICE code of a document, returned by getCode.
 */
public enum InvoiceType {
    Undefined(0),
    eFatura(1),
    eArsiv(2);

    public final int code;

    InvoiceType(int i) {
        code = i;
    }

    public final int getCode() {
        return code;
    }
}
