package com.lanterex.mobile;

import static com.lanterex.mobile.DocumentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 21: options "Hizmet Ekle" adds a service card line (LINETYPE 4) to a sales order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class ServiceLineJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void serviceCardLineOnASalesOrder() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        OrderEnterActivity doc = pickCustomer(openTile(home, 17), 2);
        doc.onOptionsItemSelected(new RoboMenuItem(R.id.orderService));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((Spinner) form.getChildAt(0)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((EditText) form.getChildAt(1)).setText("2");
        ((EditText) form.getChildAt(2)).setText("50");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // a document discount with no item line to carry it
        doc.onOptionsItemSelected(new RoboMenuItem(R.id.orderFreeDiscount));
        AlertDialog discount = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) discount.findViewById(0)).setText("10");
        discount.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        save(doc);

        String ref = row("SELECT LOGICALREF FROM ORFICHE WHERE TRCODE=1 AND CLIENTREF=2");
        assertEquals("1|2|50|100", row("SELECT STOCKREF, AMOUNT, PRICE, TOTAL FROM ORFLINE WHERE ORDFICHEREF=? AND LINETYPE=4", ref));
        assertEquals("10", row("SELECT TOTALDISCOUNTS FROM ORFICHE WHERE LOGICALREF=?", ref));
    }
}
