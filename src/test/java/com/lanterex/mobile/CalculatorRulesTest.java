package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Calculator (job 40) error path: an expression EvalEx cannot evaluate shows "#hata#" and hands nothing back. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorRulesTest {
    @Test
    public void divisionByZeroShowsErrorAndReturnsNothing() {
        Intent call = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CalculatorActivity.class);
        call.putExtra("NUMBER", 9.0);
        call.putExtra("RESULT", true);
        CalculatorActivity calc = Robolectric.buildActivity(CalculatorActivity.class, call).setup().get();
        for (int id : new int[] {R.id.btnDivide, R.id.btnZero, R.id.btnEqual}) {
            calc.findViewById(id).performClick();
        }
        assertEquals("#hata#", calc.screen.getText().toString());
        calc.findViewById(R.id.btnMove).performClick();
        assertFalse(calc.isFinishing());
        assertNull(shadowOf(calc).getResultIntent());
    }
}
