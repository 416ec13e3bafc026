package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import app.core.ItemRow;
import app.core.MenuRepository;
import app.ledger.DocumentLines;
import app.ledger.Record;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/**
 * Line entry (job 17) on a sales order (tile 17), and the path the catalogue, pricing and calculator tests
 * (CatalogueJobTest, PricingJobTest, CalculatorJobTest) share.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class LineEntryJobsTest {

    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    static Activity start(Intent intent) {
        assertNotNull("nothing started", intent);
        try {
            Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
            ShadowLooper.idleMainLooper();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Home tile 17 (sales order), the customer picker's first row: the document screen it opens. */
    static OrderEnterActivity salesOrder() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        for (ItemRow item : MenuRepository.createDefaultMenu()) {
            if (item.id == 17) {
                home.openMenuItem(item);
            }
        }
        ShadowLooper.idleMainLooper();
        Activity picker = start(shadowOf(home).getNextStartedActivity());
        ListView list = picker.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        return (OrderEnterActivity) start(shadowOf(picker).getNextStartedActivity());
    }

    static Record[] lines() {
        return ((DocumentLines) OrderEnterActivity.session.ledger.getField("ORFLINE").getLines()).rows;
    }

    static void scan(OrderEnterActivity doc, String barcode) {
        ((EditText) doc.findViewById(R.id.etBarcodeEntry)).setText(barcode);
        doc.findViewById(R.id.etBarcodeEntry).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Job 17: a scanned barcode opens the line form; quantity, price and a line discount land in the order's lines. */
    @Test
    public void job17_lineEntryFromBarcode() throws Exception {
        OrderEnterActivity doc = salesOrder();
        ((CheckBox) doc.findViewById(R.id.cbDirectDetail)).setChecked(true);
        scan(doc, "8690000000012");
        LinesEntryActivity entry = (LinesEntryActivity) start(shadowOf(doc).getNextStartedActivity());
        ((EditText) entry.findViewById(R.id.edit_amount)).setText("2");
        entry.findViewById(R.id.button_increase).performClick();
        ((EditText) entry.findViewById(R.id.etPrice)).setText("150");
        entry.onOptionsItemSelected(new RoboMenuItem(R.id.orderFreeDiscount));
        AlertDialog discount = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) discount.findViewById(0)).setText("10");
        discount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        entry.onOptionsItemSelected(new RoboMenuItem(R.id.sec));
        ShadowLooper.idleMainLooper();
        assertTrue(entry.isFinishing());
        Record[] rows = lines();
        assertEquals(2, rows.length);
        assertEquals(Integer.valueOf(1), rows[0].getField("STOCKREF").getIntValue());
        assertEquals(3.0, rows[0].getField("AMOUNT").getDoubleValue(), 0.001);
        assertEquals(150.0, rows[0].getField("PRICE").getDoubleValue(), 0.001);
        assertEquals(Integer.valueOf(2), rows[1].getField("LINETYPE").getIntValue());
        assertEquals(10.0, rows[1].getField("DISCPER").getDoubleValue(), 0.001);
        assertEquals(rows[0].getField("LOGICALREF").getIntValue(), rows[1].getField("PARENTLNREF").getIntValue());
    }
}
