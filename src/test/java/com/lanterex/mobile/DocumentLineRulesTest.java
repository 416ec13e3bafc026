package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.ledger.Row;
import app.ledger.SimpleField;
import app.util.CollectionFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** The line rules the documents rest on: which lines are item lines, the global discount line, zero amounts, order links. */
public class DocumentLineRulesTest {
    static Row line(Object... namesAndValues) {
        Row row = new Row();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            row.addField(new SimpleField((String) namesAndValues[i], (Serializable) namesAndValues[i + 1], 0));
        }
        return row;
    }

    @Test
    public void itemLinesAreTypesZeroAndFive() {
        ArrayList<Row> lines = new ArrayList<>();
        for (int type : new int[] {0, 1, 2, 4, 5}) {
            lines.add(line("LINETYPE", type));
        }
        ArrayList<?> items = CollectionFilter.filter(lines, new LineTypeFilter());
        assertEquals(Arrays.asList(lines.get(0), lines.get(4)), items);
        assertEquals(items, CollectionFilter.filter(lines, new ItemLineFilterA()));
    }

    @Test
    public void globalDiscountLineIsFoundByItsRate() {
        DiscountLineFilter tenPercent = new DiscountLineFilter(10.0);
        assertTrue(tenPercent.apply(line("LINETYPE", 2, "GLOBTRANS", 1, "DISCPER", 10.0)));
        assertFalse(tenPercent.apply(line("LINETYPE", 2, "GLOBTRANS", 1, "DISCPER", 5.0)));
        assertFalse(tenPercent.apply(line("LINETYPE", 2, "GLOBTRANS", 0, "DISCPER", 10.0)));
    }

    @Test
    public void onlyItemLinesWithoutAmountAreZeroAmountLines() {
        assertTrue(new ZeroAmountLinePredicate().apply(line("LINETYPE", 0, "AMOUNT", 0.0)));
        assertFalse(new ZeroAmountLinePredicate().apply(line("LINETYPE", 2, "AMOUNT", 0.0)));
        assertFalse(new ZeroAmountLinePredicate().apply(line("LINETYPE", 0, "AMOUNT", 3.0)));
    }

    @Test
    public void aLineMatchesAnOrderKeyOnlyWhenItCameFromAnOrder() {
        LineRefs key = new LineRefs();
        key.itemRef = 7;
        key.unitLineRef = 3;
        assertTrue(new LineKeyPredicate(key).apply(
                line("STOCKREF", 7, "UOMREF", 3, "ORDTRANSREF", 11, "ORDFICHEREF", 4)));
        assertFalse(new LineKeyPredicate(key).apply(
                line("STOCKREF", 7, "UOMREF", 3, "ORDTRANSREF", 0, "ORDFICHEREF", 0)));
        assertFalse(new LineKeyPredicate(key).apply(
                line("STOCKREF", 7, "UOMREF", 2, "ORDTRANSREF", 11, "ORDFICHEREF", 4)));
    }
}
