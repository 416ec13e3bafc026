package app.core;

import java.util.ArrayList;

/**
 * One line of a document loaded into the controlled shipping of sets (KelebekForwarding): the
 * item, the quantity on the document, the modules per set and the modules scanned so far.
 */
public final class FilterCriteria {
    /** Line number, from 1; the modules in rows carry it as their ref. */
    public Integer logicalRef;
    public Integer itemRef;
    public String itemCode;
    public String itemName;
    public Integer documentQuantity;
    public Integer packetCount;
    public Integer docId;
    public String ficheNo;
    public String customCode;
    public String customCodeTwo;
    public String customCodeThree;
    /** Scanned modules: ref = line number, text = serial, group = module number. */
    public final ArrayList<RowRef> rows = new ArrayList<>();

    public FilterCriteria(Integer logicalRef, Integer itemRef, String itemCode, String itemName, Integer documentQuantity,
                          Integer packetCount, Integer docId, String ficheNo, String customCode, String customCodeTwo,
                          String customCodeThree) {
        this.logicalRef = logicalRef;
        this.itemRef = itemRef;
        this.itemCode = itemCode;
        this.itemName = itemName;
        this.documentQuantity = documentQuantity;
        this.packetCount = packetCount;
        this.docId = docId;
        this.ficheNo = ficheNo;
        this.customCode = customCode;
        this.customCodeTwo = customCodeTwo;
        this.customCodeThree = customCodeThree;
    }
}
