package app.core;

import java.util.Date;

/**
 * One saved document as BarposDatabase.getDocumentList lists it: the document and client refs,
 * the client's name and first address line, the net total, the date, the kind text (FISTURU) and
 * the fiche number. checked holds the list row's tick.
 */
public final class DocumentRow {
    public final int logicalRef;
    public final int clientRef;
    public final String definition;
    public final String address;
    public final Double netTotal;
    public final Date date;
    public final String typeName;
    public final String ficheNo;
    public boolean checked = false;

    public DocumentRow(int logicalRef, int clientRef, String definition, String address, double netTotal, Date date,
            String typeName, String ficheNo) {
        this.logicalRef = logicalRef;
        this.clientRef = clientRef;
        this.definition = definition;
        this.address = address;
        this.netTotal = netTotal;
        this.date = date;
        this.typeName = typeName;
        this.ficheNo = ficheNo;
    }
}
