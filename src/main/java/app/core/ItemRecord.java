package app.core;

/**
 * One serial/lot line of LinesEntryActivity's "Seri" tab (SLTRANS of the document line): the
 * SLTRANS row's own ref and the ref of the serial's incoming line, the SERILOTN card (ref, type,
 * state, code, name), the amount taken and the amount still in stock, the incoming stock line,
 * the unit and its conversion factors, and the expiry date. selected marks the lines to write.
 */
public final class ItemRecord {
    public final int logicalRef;
    public final int insLineRef;
    public final int slRef;
    public final short slType;
    public final short state;
    public double amount;
    public final String code;
    public final String name;
    public final int inTransRef;
    public boolean selected;
    public final int uom;
    public final double uinfo1;
    public final double uinfo2;
    public final double remAmount;
    public final String expDate;

    public ItemRecord(int logicalRef, int insLineRef, int slRef, short slType, short state, double amount,
            String code, String name, int inTransRef, boolean selected, int uom, double uinfo1, double uinfo2,
            double remAmount, String expDate) {
        this.logicalRef = logicalRef;
        this.insLineRef = insLineRef;
        this.slRef = slRef;
        this.slType = slType;
        this.state = state;
        this.amount = amount;
        this.code = code;
        this.name = name;
        this.inTransRef = inTransRef;
        this.selected = selected;
        this.uom = uom;
        this.uinfo1 = uinfo1;
        this.uinfo2 = uinfo2;
        this.remAmount = remAmount;
        this.expDate = expDate;
    }
}
