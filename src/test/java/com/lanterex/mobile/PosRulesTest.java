package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;

import com.lanterex.mobile.FastPos.FastActivity;

import app.core.ExpressionEvaluator;
import app.core.ItemRegistry;
import app.handlers.PriceInfo;
import app.handlers.SaleLine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fast sale's total: line discounts one after another on what is left, then the document discount; its campaign formulas. */
@RunWith(RobolectricTestRunner.class)
public class PosRulesTest {
    @After
    public void clear() {
        ItemRegistry.clear();
    }

    @Test
    public void lineDiscountsCascadeAndTheDocumentDiscountComesOffTheNet() {
        SaleLine tea = line(2.0, 100.0);
        line(1.0, 50.0);
        PriceInfo first = discount(0, tea.lineId, 10.0);
        PriceInfo second = discount(0, tea.lineId, 5.0);
        PriceInfo document = discount(1, 0, 10.0);

        assertEquals(198.9, FastActivity.computeNetTotal(), 0.001);
        assertEquals(20.0, first.amount, 0.001);
        assertEquals(9.0, second.amount, 0.001);
        assertEquals(171.0, tea.netTotal, 0.001);
        assertEquals(22.1, document.amount, 0.001);
    }

    @Test
    public void aCampaignFormulaMayHoldNegativeNumbers() {
        assertEquals(0.03, ExpressionEvaluator.evalArithmetic("-0.02+0.05"), 1e-9);
        assertEquals(-0.1, ExpressionEvaluator.evalArithmetic("0.05*-2"), 1e-9);
    }

    private static SaleLine line(double amount, double price) {
        SaleLine line = new SaleLine();
        line.lineType = 0;
        line.amount = amount;
        line.price = price;
        ItemRegistry.add(line);
        return line;
    }

    private static PriceInfo discount(int discType, int lineRef, double rate) {
        PriceInfo discount = new PriceInfo();
        discount.kind = 2;
        discount.discType = (short) discType;
        discount.lineRef = lineRef;
        discount.rate = rate;
        discount.amount = 0.0;
        ItemRegistry.pending.add(discount);
        return discount;
    }
}
