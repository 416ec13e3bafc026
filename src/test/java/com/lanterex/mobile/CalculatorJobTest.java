package com.lanterex.mobile;

import static com.lanterex.mobile.LineEntryJobsTest.salesOrder;
import static com.lanterex.mobile.LineEntryJobsTest.scan;
import static com.lanterex.mobile.LineEntryJobsTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.BackOfficeServer;

/** Calculator (job 40) (helpers in LineEntryJobsTest; a class of its own: the app keeps its state in statics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class CalculatorJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    /** Job 40: the line form's calculator works out 3*4 and hands 12 back into the quantity. */
    @Test
    public void job40_calculatorFromLineEntry() throws Exception {
        OrderEnterActivity doc = salesOrder();
        ((CheckBox) doc.findViewById(R.id.cbDirectDetail)).setChecked(true);
        scan(doc, "8690000000012");
        LinesEntryActivity entry = (LinesEntryActivity) start(shadowOf(doc).getNextStartedActivity());
        entry.findViewById(R.id.btnCalcAmount).performClick();
        Intent call = shadowOf(entry).getNextStartedActivityForResult().intent;
        CalculatorActivity calc = (CalculatorActivity) start(call);
        assertEquals("1", calc.screen.getText().toString());
        for (int id : new int[] {R.id.btnThree, R.id.btnMultiply, R.id.btnFour, R.id.btnEqual}) {
            calc.findViewById(id).performClick();
        }
        assertEquals("12", calc.screen.getText().toString());
        calc.findViewById(R.id.btnMove).performClick();
        assertTrue(calc.isFinishing());
        shadowOf(entry).receiveResult(call, Activity.RESULT_OK, shadowOf(calc).getResultIntent());
        assertEquals("12.0", ((EditText) entry.findViewById(R.id.edit_amount)).getText().toString());
    }
}
