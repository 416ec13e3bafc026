package com.lanterex.mobile;

import static com.lanterex.mobile.DocumentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;
import stubs.server.BackOfficeTables;

/** Job 20: a despatch note's "Kontrol Aktarımı" takes the customer's open order lines; a scan fills one, and it is saved against the order line. */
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
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.LinearLayout form = (android.widget.LinearLayout) shadowOf(dialog).getView();
        android.widget.LinearLayout numbers = (android.widget.LinearLayout) form.getChildAt(1);
        ((android.widget.EditText) numbers.getChildAt(1)).setText("SS000010");
        ((android.widget.EditText) numbers.getChildAt(2)).setText("SS000010");
        form.getChildAt(3).performClick();
        android.widget.TableLayout orders = (android.widget.TableLayout) form.getChildAt(5);
        await("open orders listed", () -> orders.getChildCount() > 0);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        await("order lines taken", () -> ((app.ledger.DocumentLines) OrderEnterActivity.session.ledger.getField("STLINE").getLines()).rows.length > 0);
        scan(doc, "8690000000012");
        save(doc);
        System.out.println("DBG after save " + ShadowToast.getTextOfLatestToast() + " / " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        System.out.println("DBG " + row("SELECT LOGICALREF, TRCODE, CLIENTREF, NETTOTAL, FICHENO FROM STFICHE ORDER BY LOGICALREF DESC"));
        System.out.println("DBG " + row("SELECT STOCKREF, AMOUNT, ORDFICHEREF, ORDTRANSREF, IOCODE FROM STLINE ORDER BY LOGICALREF DESC"));
        System.out.println("DBG " + row("SELECT STOCKREF, AMOUNT, ORDFICHEREF, ORDTRANSREF, IOCODE FROM STLINE WHERE ORDTRANSREF<>0 ORDER BY LOGICALREF"));
        System.out.println("DBG " + row("SELECT REFERANSNR, TABLENAME, STATUS FROM BS_TRANSFER"));
    }
}
