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
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        android.widget.LinearLayout form = (android.widget.LinearLayout) shadowOf(dialog).getView();
        ((android.widget.Spinner) form.getChildAt(0)).setSelection(1);
        ShadowLooper.idleMainLooper();
        ((android.widget.EditText) form.getChildAt(1)).setText("2");
        ((android.widget.EditText) form.getChildAt(2)).setText("50");
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        save(doc);
        System.out.println("DBG after save " + ShadowToast.getTextOfLatestToast());
        System.out.println("DBG " + row("SELECT LOGICALREF, TRCODE, CLIENTREF, NETTOTAL FROM ORFICHE"));
        System.out.println("DBG " + row("SELECT ORDFICHEREF, STOCKREF, LINETYPE, AMOUNT, PRICE, TOTAL FROM ORFLINE"));
    }
}
