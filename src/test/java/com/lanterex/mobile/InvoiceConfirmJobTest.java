package com.lanterex.mobile;

import static com.lanterex.mobile.JobSteps.click;
import static com.lanterex.mobile.JobSteps.enter;
import static com.lanterex.mobile.JobSteps.serverRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;

/** Job 27, sales invoice check: an over-scanned invoice is refused under work value 62 = 1; once it matches, the server confirms it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvoiceConfirmJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void overScannedInvoiceIsRefusedAndTheMatchedOneIsConfirmedOnTheServer() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        JobSteps.db().getWritableDatabase().execSQL(
                "UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='1', WORKVALUE2='1', WORKVALUE3='1' WHERE MESSAGE_NUM=62");
        InvoiceCheckActivity check = InvoiceCheckJobTest.load(home, 0, 3);
        assertEquals(1, check.itemAdapter.getCount());

        ((EditText) check.findViewById(R.id.etControlCheckAmountEntry)).setText("2");
        enter(check.findViewById(R.id.etControlCheckBarcodeEntry), "8690000000067");
        check.onOptionsItemSelected(new RoboMenuItem(R.id.docInvoicecheck));
        assertEquals("Uyuşmayan satırlar var", ShadowToast.getTextOfLatestToast());
        assertFalse(check.isFinishing());
        assertEquals(0, serverRows("SELECT INVOICEREF FROM SRV_INVOICECHECK").length());

        // the line's quantity corrected by hand
        ListView list = check.findViewById(R.id.Checklist);
        list.performItemClick(null, 0, 0);
        android.app.AlertDialog amount = JobSteps.dialog(DialogInterface.BUTTON_POSITIVE, "Uygula");
        LinearLayout row = (LinearLayout) ((android.view.ViewGroup) amount.findViewById(android.R.id.custom)).getChildAt(0);
        ((EditText) row.getChildAt(0)).setText("1");
        click(amount, DialogInterface.BUTTON_POSITIVE);
        check.onOptionsItemSelected(new RoboMenuItem(R.id.docInvoicecheck));

        assertEquals("Fatura Onaylandı", ShadowToast.getTextOfLatestToast());
        assertTrue(check.isFinishing());
        assertEquals(43, serverRows("SELECT INVOICEREF FROM SRV_INVOICECHECK").getJSONObject(0).getInt("INVOICEREF"));
    }
}
