package app.core;

/**
 * The document kinds of the document list. The name is the document's table, id is the kind
 * BarposDatabase.getDocumentList lists (ReportOptions.getMenuItems offers them in this order, with
 * code id - 1), and recordType is the code BarposDatabase.deleteDocument deletes the document
 * under.
 */
public enum DocType {
    ORFICHE(1, 39), KSLINES(2, 41), CLFICHE(3, 44), CSROLL(4, 45), INVOICE(5, 48), STFICHE(6, 50);

    public final int id;
    public final int recordType;

    DocType(int id, int recordType) {
        this.id = id;
        this.recordType = recordType;
    }

    /**
     * The kind with this id, or null.
     */
    public static DocType fromId(int id) {
        for (DocType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
