package app.core;

import java.util.Date;

/**
 * One document of a document list (BarposDatabase.getDocumentList).
 */
public final class DocumentRow {
    public final int logicalRef;
    public final int clientRef;
    public final String clientName;
    public final String clientAddress;
    public final double netTotal;
    public final Date date;
    public final String ficheType;
    public final String ficheNo;

    public DocumentRow(int logicalRef, int clientRef, String clientName, String clientAddress, double netTotal, Date date,
            String ficheType, String ficheNo) {
        this.logicalRef = logicalRef;
        this.clientRef = clientRef;
        this.clientName = clientName;
        this.clientAddress = clientAddress;
        this.netTotal = netTotal;
        this.date = date;
        this.ficheType = ficheType;
        this.ficheNo = ficheNo;
    }
}
