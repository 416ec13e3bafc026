package app.ledger;

/**
 * The detail tables a document record carries. Every Row starts with one field per table, whose
 * getLines() holds that table's lines.
 */
public enum LedgerTable {
    STFICHE, STLINE, CLFLINE, PAYTRANS, ORFLINE, CSTRANS, CSCARD, SLTRANS, EARCHIVEDET, EINVOICEDET
}
