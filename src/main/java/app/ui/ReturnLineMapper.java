package app.ui;

import table.DocTable;
import table.QueryResult;

public final class ReturnLineMapper {
    public final DocTable store;

    public ReturnLineMapper(DocTable store) {
        this.store = store;
    }

    /**
     * Adds one new row per source line. A LINEEXP containing "OUT" (case-sensitive) counts as a
     * sale, anything else as a refund. The other amount is zeroed.
     */
    public void fillRefund(QueryResult source) {
        QueryResult target = store.newRow();

        target.getCell("STOCKREF").value = source.getCell("STOCKREF").asValue();
        String lineExp = source.getCell("LINEEXP").asText();

        if (lineExp.contains("OUT")) {
            target.getCell("REFUNDAMOUNT").value = 0.0;
            target.getCell("SALESAMOUNT").value = source.getCell("AMOUNT").asNumber();
        } else {
            target.getCell("REFUNDAMOUNT").value = source.getCell("AMOUNT").asNumber();
            target.getCell("SALESAMOUNT").value = 0.0;
        }

        target.getCell("DIFFERENCE").value = 0.0;
        target.getCell("PRICE").value = source.getCell("PRICE").asNumber();
        target.getCell("TOTAL").value = 0.0;
        target.getCell("UOMREF").value = source.getCell("UOMREF").asValue();

        store.add(target);
    }
}
