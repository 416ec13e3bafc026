package com.lanterex.mobile;

import static com.lanterex.mobile.CollectionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 24: a credit card slip from the Finans tile, saved, queued and posted to the server. */
@RunWith(RobolectricTestRunner.class)
public class CreditCardJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void creditCardSlipIsSavedQueuedAndPostedToTheServer() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        tap((AdapterView<?>) home.findViewById(R.id.gridview), 26);
        tap(dialogGrid(), 28);
        tap(dialogGrid(), 29);
        CustomersActivity customers = next(CustomersActivity.class).get();
        tap(customers.listView, 3);
        ActivityController<CrediActivity> screen = next(CrediActivity.class);
        CrediActivity credi = screen.get();
        ((android.widget.Spinner) credi.findViewById(R.id.spBankAcc)).setSelection(1);
        ((EditText) credi.findViewById(R.id.edTutar)).setText("300");
        ((EditText) credi.findViewById(R.id.etBatchnum)).setText("B17");
        ((EditText) credi.findViewById(R.id.etApprovenum)).setText("ONAY42");
        shadowOf(credi).clickMenuItem(R.id.credSave);
        ShadowLooper.idleMainLooper();

        closed(screen);
        JSONObject slip = local("SELECT F.TRCODE, F.CREDIT, L.CLIENTREF, L.AMOUNT, L.BATCHNUM, L.APPROVENUM, L.BANKACCREF, T.STATUS FROM CLFICHE F "
                + "JOIN CLFLINE L ON L.SOURCEFREF=F.LOGICALREF JOIN BS_TRANSFER T ON T.REFERANSNR=F.LOGICALREF AND T.TABLENAME='CLFICHE'");
        assertEquals(70, slip.getInt("TRCODE"));
        assertEquals(300.0, slip.getDouble("AMOUNT"), 0.001);
        assertEquals(3, slip.getInt("CLIENTREF"));
        assertEquals("ONAY42", slip.getString("APPROVENUM"));
        assertEquals(1, slip.getInt("BANKACCREF"));
        JSONObject stored = awaitServer("SELECT L.AMOUNT, L.CLIENTREF, L.BATCHNUM FROM BS_TERMINAL_TRANSFER T JOIN CLFLINE L ON L.SOURCEFREF=T.SERVERREF "
                + "WHERE T.TABLENAME='CLFICHE'");
        assertEquals(300.0, stored.getDouble("AMOUNT"), 0.001);
        assertEquals("B17", stored.getString("BATCHNUM"));
    }
}
