package app.types;

import app.ledger.LedgerTable;

/**
 * The case numbers DocumentPoster.save switches on for each detail table; 0 for a table no case
 * names.
 */
public final class FieldDataTypeMap {
    private FieldDataTypeMap() {
    }

    public static int ordinal(LedgerTable table) {
        switch (table) {
            case STFICHE: return 1;
            case STLINE: return 2;
            case CLFLINE: return 4;
            case PAYTRANS: return 6;
            case ORFLINE: return 9;
            case CSCARD: return 12;
            case EARCHIVEDET: return 15;
            case EINVOICEDET: return 18;
            default: return 0;
        }
    }
}
