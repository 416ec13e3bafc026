package com.lanterex.mobile;

import static com.lanterex.mobile.JobSteps.await;
import static com.lanterex.mobile.JobSteps.click;
import static com.lanterex.mobile.JobSteps.enter;
import static com.lanterex.mobile.JobSteps.lastQueued;
import static com.lanterex.mobile.JobSteps.open;
import static com.lanterex.mobile.JobSteps.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 27: controlled shipping of an open sales order, checked by barcode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvoiceCheckJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    /** Opens the check from the options menu, filters the workflow's documents since daysBack and loads the first one. */
    static InvoiceCheckActivity load(HomeActivity home, int workflow, int daysBack) throws Exception {
        home.onOptionsItemSelected(new RoboMenuItem(R.id.ContolItemCheck));
        InvoiceCheckActivity check = open(home, InvoiceCheckActivity.class);
        AlertDialog filter = JobSteps.dialog(DialogInterface.BUTTON_POSITIVE, "SORGULA");
        ((TextView) filter.findViewById(R.id.tvInvCheckDateBegin)).setText(
                new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - daysBack * 86_400_000L)));
        Spinner workflows = filter.findViewById(R.id.spControler);
        workflows.setSelection((workflow + 1) % 3);
        ShadowLooper.idleMainLooper();
        workflows.setSelection(workflow);
        ShadowLooper.idleMainLooper();
        click(filter, DialogInterface.BUTTON_POSITIVE);
        assertEquals(workflow + 1, check.state.mode);
        AlertDialog documents = JobSteps.dialog(DialogInterface.BUTTON_POSITIVE, "SEÇ");
        ViewGroup scroll = (ViewGroup) ((ViewGroup) documents.findViewById(android.R.id.custom)).getChildAt(0);
        TableLayout table = (TableLayout) ((ViewGroup) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0)).getChildAt(0);
        await("the documents were not listed", () -> table.getChildCount() == 2);
        table.getChildAt(1).performClick();
        click(documents, DialogInterface.BUTTON_POSITIVE);
        await("the document lines were not loaded", () -> check.itemAdapter != null);
        return check;
    }

    @Test
    public void controlledShippingChecksTheOrderByBarcodeAndQueuesTheDespatch() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        // work value 62 (set on the terminal) lets a partly scanned order be shipped
        JobSteps.db().getWritableDatabase().execSQL(
                "UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='0', WORKVALUE2='0', WORKVALUE3='0' WHERE MESSAGE_NUM=62");
        InvoiceCheckActivity check = load(home, 1, 10);
        assertEquals(2, check.itemAdapter.getCount());

        ((Spinner) check.findViewById(R.id.spAmbarSec)).setSelection(1);
        ((EditText) check.findViewById(R.id.etControlCheckAmountEntry)).setText("3");
        enter(check.findViewById(R.id.etControlCheckBarcodeEntry), "8690000000012");
        assertEquals(3.0, check.itemAdapter.getItem(0).scannedAmount, 0.001);
        check.onOptionsItemSelected(new RoboMenuItem(R.id.docInvoicecheck));

        assertTrue(check.isFinishing());
        try (Cursor c = query("SELECT F.TRCODE, F.CLIENTREF, L.STOCKREF, L.AMOUNT, L.ORDFICHEREF FROM STFICHE F JOIN STLINE L "
                + "ON L.STFICHEREF=F.LOGICALREF WHERE F.LOGICALREF=?", String.valueOf(lastQueued("STFICHE")))) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            assertEquals(8, c.getInt(0));
            assertEquals(3, c.getInt(1));
            assertEquals(1, c.getInt(2));
            assertEquals(3.0, c.getDouble(3), 0.001);
            assertEquals(10, c.getInt(4));
        }
    }
}
