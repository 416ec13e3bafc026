package settings;

import app.ui.DeliveryType;
import app.ui.InvoiceProfile;
import app.ui.InvoiceType;

/**
 * A document's e-document options: the e-invoice profile, the invoice kind (paper, e-Fatura or
 * e-Arşiv) and how it is delivered. All three start Undefined until the customer card sets them.
 */
public final class PriceSettings {
    public final int kind;
    public InvoiceProfile profile = InvoiceProfile.Undefined;
    public InvoiceType invoiceType = InvoiceType.Undefined;
    public DeliveryType deliveryType = DeliveryType.Undefined;

    public PriceSettings(int kind) {
        this.kind = kind;
    }
}
