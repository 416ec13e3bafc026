package com.lanterex.mobile;

import static com.lanterex.mobile.DocumentSteps.openTile;
import static com.lanterex.mobile.DocumentSteps.pickCustomer;
import static com.lanterex.mobile.DocumentSteps.scanAmount;
import static com.lanterex.mobile.LineEntryJobsTest.lines;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import app.ledger.Record;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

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

    /**
     * Job 19 on an order for C0002 with 10 tea: "Kampanya Uygula" adds the seeded campaign's free tea (10 + 1, net
     * unchanged) and "Kampanyayı Kaldır" takes it off; "Ödeme Koşulu" adds the seeded condition's 5 % discount line;
     * a document discount of 10 % becomes a general discount line; both lower the net.
     */
    @Test
    public void job19_pricing() throws Exception {
        OrderEnterActivity doc = pickCustomer(openTile(AppHarness.startAndLogin("SATIS1", "1234"), 17), 2);
        scanAmount(doc, "8690000000012", "10");

        doc.onOptionsItemSelected(new RoboMenuItem(R.id.orderCampain));
        Record[] rows = lines();
        assertEquals(2, rows.length);
        assertEquals(Integer.valueOf(1), rows[0].getField("CAMPAIGNREFS1").getIntValue());
        assertEquals(Integer.valueOf(1), rows[1].getField("STOCKREF").getIntValue());
        assertEquals(1.0, rows[1].getField("AMOUNT").getDoubleValue(), 0.001);
        assertEquals(100.0, rows[1].getField("DISCPER").getDoubleValue(), 0.001);
        assertEquals(Integer.valueOf(1), rows[1].getField("CMPGLINEREF").getIntValue());
        assertEquals("Kampanya Uygulandı !..", ShadowToast.getTextOfLatestToast());
        assertEquals("1850.0", ((TextView) doc.findViewById(R.id.etNet)).getText().toString());

        doc.onOptionsItemSelected(new RoboMenuItem(R.id.orderCampainDeleted));
        rows = lines();
        assertEquals(1, rows.length);
        assertEquals(Integer.valueOf(0), rows[0].getField("CAMPAIGNREFS1").getIntValue());
        assertEquals("1850.0", ((TextView) doc.findViewById(R.id.etNet)).getText().toString());

        doc.onOptionsItemSelected(new RoboMenuItem(R.id.orderCondition));
        rows = lines();
        assertEquals(2, rows.length);
        assertEquals(Integer.valueOf(2), rows[1].getField("LINETYPE").getIntValue());
        assertEquals(Integer.valueOf(1), rows[1].getField("CONDITIONREF").getIntValue());
        assertEquals(5.0, rows[1].getField("DISCPER").getDoubleValue(), 0.001);
        assertEquals("1757.5", ((TextView) doc.findViewById(R.id.etNet)).getText().toString());

        doc.onOptionsItemSelected(new RoboMenuItem(R.id.orderFreeDiscount));
        AlertDialog discount = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) discount.findViewById(0)).setText("10");
        discount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        rows = lines();
        assertEquals(3, rows.length);
        assertEquals(Integer.valueOf(1), rows[2].getField("GLOBTRANS").getIntValue());
        assertEquals(10.0, rows[2].getField("DISCPER").getDoubleValue(), 0.001);
        assertEquals("1581.75", ((TextView) doc.findViewById(R.id.etNet)).getText().toString());
    }
}
