/*
 * Appends a row to store built from one source row, copying the stock and unit references and the
 * price and setting difference and total to 0.0.
 */
package app.ui;

import app.table.DocTable;
import app.table.QueryResult;

public final class ReturnLineMapper {
    public final DocTable store;

    public ReturnLineMapper(DocTable store) {
        this.store = store;
    }

    public void fillRefund(QueryResult source) {
        QueryResult target = store.newRow();

        target.getCell("STOCKREF").value = source.getCell("STOCKREF").getValue();
        String lineExp = source.getCell("LINEEXP").asString();

        // A LINEEXP containing OUT counts the amount as sales and anything else counts it as
        // refund; the other column gets 0.0.
        if (lineExp.contains("OUT")) {
            target.getCell("REFUNDAMOUNT").value = 0.0;
            target.getCell("SALESAMOUNT").value = source.getCell("AMOUNT").asDouble();
        } else {
            target.getCell("REFUNDAMOUNT").value = source.getCell("AMOUNT").asDouble();
            target.getCell("SALESAMOUNT").value = 0.0;
        }

        target.getCell("DIFFERENCE").value = 0.0;
        target.getCell("PRICE").value = source.getCell("PRICE").asDouble();
        target.getCell("TOTAL").value = 0.0;
        target.getCell("UOMREF").value = source.getCell("UOMREF").getValue();

        store.addRow(target);
    }
}
