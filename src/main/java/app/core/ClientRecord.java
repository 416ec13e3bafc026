package app.core;

import java.util.ArrayList;

/**
 * One line of the warehouse count (KelebekActivity): an item in one unit and variant, and for a
 * multi-package set its package count and the modules scanned so far.
 */
public final class ClientRecord {
    /** Line number, from 1; the modules in rows carry it as their ref. */
    public Integer number;
    public Integer itemRef;
    public String code;
    public String name;
    public Integer unitSetRef;
    public Integer unitLineRef;
    public Double sellVat;
    public Double info1;
    public Double info2;
    public Integer scannedCount;
    /** Modules in the set, or null for an item that is not a set. */
    public Integer packetCount;
    public Integer variantRef;
    /** Scanned modules: ref = line number, text = serial, group = module number. */
    public final ArrayList<RowRef> rows = new ArrayList<>();

    public ClientRecord(Integer number, Integer itemRef, String code, String name, Integer unitSetRef, Integer unitLineRef,
                        Double sellVat, Double info1, Double info2, Integer scannedCount, Integer packetCount, Integer variantRef) {
        this.number = number;
        this.itemRef = itemRef;
        this.code = code;
        this.name = name;
        this.unitSetRef = unitSetRef;
        this.unitLineRef = unitLineRef;
        this.sellVat = sellVat;
        this.info1 = info1;
        this.info2 = info2;
        this.scannedCount = scannedCount;
        this.packetCount = packetCount;
        this.variantRef = variantRef;
    }
}
