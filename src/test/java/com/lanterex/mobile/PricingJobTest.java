package com.lanterex.mobile;

import static com.lanterex.mobile.LineEntryJobsTest.lines;
import static com.lanterex.mobile.LineEntryJobsTest.salesOrder;
import static com.lanterex.mobile.LineEntryJobsTest.scan;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import app.ledger.Record;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.BackOfficeServer;

/** Document pricing (job 19) (helpers in LineEntryJobsTest; a class of its own: the app keeps its state in statics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class PricingJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    /** Job 19: a document discount of 10 % from the order's options becomes a general discount line and lowers the net. */
    @Test
    public void job19_documentDiscount() throws Exception {
        OrderEnterActivity doc = salesOrder();
        scan(doc, "8690000000012");
        String before = ((TextView) doc.findViewById(R.id.etNet)).getText().toString();
        doc.onOptionsItemSelected(new RoboMenuItem(R.id.orderFreeDiscount));
        AlertDialog discount = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) discount.findViewById(0)).setText("10");
        discount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Record[] rows = lines();
        assertEquals(2, rows.length);
        assertEquals(Integer.valueOf(1), rows[1].getField("GLOBTRANS").getIntValue());
        assertEquals(10.0, rows[1].getField("DISCPER").getDoubleValue(), 0.001);
        assertEquals("185.0", before);
        assertEquals("166.5", ((TextView) doc.findViewById(R.id.etNet)).getText().toString());
    }
}
