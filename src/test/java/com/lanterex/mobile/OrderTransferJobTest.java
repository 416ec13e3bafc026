package com.lanterex.mobile;

import static com.lanterex.mobile.DocumentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import app.ledger.DocumentLines;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 20: a despatch note's "Kontrol Aktarımı" takes the customer's open order lines; a scan fills one, saved against the order line. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class OrderTransferJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void openOrderLinesAreTakenIntoADespatchNote() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        OrderEnterActivity doc = pickCustomer(openTile(home, 24), 3);
        doc.onOptionsItemSelected(new RoboMenuItem(R.id.orderControlTransfer));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        LinearLayout numbers = (LinearLayout) form.getChildAt(1);
        ((EditText) numbers.getChildAt(1)).setText("SS000010");
        ((EditText) numbers.getChildAt(2)).setText("SS000010");
        form.getChildAt(3).performClick();
        TableLayout orders = (TableLayout) form.getChildAt(5);
        await("the open order is listed", () -> orders.getChildCount() > 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await("its open lines are taken", () -> ((DocumentLines) OrderEnterActivity.session.ledger.getField("STLINE").getLines()).rows.length == 2);
        // a controlled transfer takes the lines with quantity 0; each scan counts one up to the open quantity
        scan(doc, "8690000000012");
        save(doc);
        // the rest of the order is still open: the discrepancy list is confirmed with "Kaydet"
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        String ref = row("SELECT LOGICALREF FROM STFICHE WHERE TRCODE=8 AND CLIENTREF=3 AND IOCODE=3");
        assertEquals("1|10|1", row("SELECT AMOUNT, ORDFICHEREF, ORDTRANSREF FROM STLINE WHERE STFICHEREF=? AND STOCKREF=1", ref));
        assertEquals("STFICHE", row("SELECT TABLENAME FROM BS_TRANSFER WHERE REFERANSNR=? AND STATUS<>-1", ref));
    }
}
