package app.handlers;

/**
 * One item card of the fast sale (PriceLookup.findPrices): the item's LOGICALREF, name, sale price,
 * sales VAT rate, unit set and main unit; unitType 2 for an item sold by kilogram, else 1. The boxed
 * fields start as null, so check them before unboxing.
 */
public final class ItemDetails {
    public String name;
    public Integer itemRef;
    public Integer unitSetRef;
    public Integer unitRef;
    public int unitType;
    public Double price;
    public Double vat;
    public boolean selected = false;
}
