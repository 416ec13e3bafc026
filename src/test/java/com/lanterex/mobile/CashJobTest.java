package com.lanterex.mobile;

import static com.lanterex.mobile.CollectionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;

/** Job 23: a cash collection from the Finans tile, saved, queued and posted to the server. */
@RunWith(RobolectricTestRunner.class)
public class CashJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void cashCollectionIsSavedQueuedAndPostedToTheServer() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        tap((AdapterView<?>) home.findViewById(R.id.gridview), 26);
        tap(dialogGrid(), 34);
        tap(dialogGrid(), 35);
        CustomersActivity customers = next(CustomersActivity.class).get();
        tap(customers.listView, 2);
        ActivityController<CashActivity> screen = next(CashActivity.class);
        CashActivity cash = screen.get();
        ((EditText) cash.findViewById(R.id.edTutar)).setText("250");
        ((EditText) cash.findViewById(R.id.tahsilatAciklamasi)).setText("Elden tahsilat");
        shadowOf(cash).clickMenuItem(R.id.cashSave);
        ShadowLooper.idleMainLooper();

        closed(screen);
        JSONObject line = local("SELECT K.LOGICALREF, K.TRCODE, K.AMOUNT, K.CARDREF, C.CLIENTREF, C.DOCODE, T.STATUS FROM KSLINES K "
                + "JOIN CLFLINE C ON C.SOURCEFREF=K.LOGICALREF JOIN BS_TRANSFER T ON T.REFERANSNR=K.LOGICALREF AND T.TABLENAME='KSLINES'");
        assertEquals(11, line.getInt("TRCODE"));
        assertEquals(250.0, line.getDouble("AMOUNT"), 0.001);
        assertEquals(2, line.getInt("CLIENTREF"));
        assertEquals("000001", line.getString("DOCODE"));
        // the customer's balance takes the collection on its credit side (seed: 4000)
        assertEquals(4250.0, local("SELECT CREDIT FROM GNTOTCL WHERE CARDREF=2 AND TOTTYP=1").getDouble("CREDIT"), 0.001);
        JSONObject stored = awaitServer("SELECT K.AMOUNT, C.CLIENTREF FROM BS_TERMINAL_TRANSFER T JOIN KSLINES K ON K.LOGICALREF=T.SERVERREF "
                + "JOIN CLFLINE C ON C.SOURCEFREF=K.LOGICALREF WHERE T.TABLENAME='KSLINES'");
        assertEquals(250.0, stored.getDouble("AMOUNT"), 0.001);
        assertEquals(2, stored.getInt("CLIENTREF"));

        // reopened for change (as the document list does), the screen shows what was saved
        Intent reopen = new Intent(home, CashActivity.class).putExtra("clcard_logicalref", 2)
                .putExtra("FicheReference", line.getInt("LOGICALREF")).putExtra("Change", true).putExtra("DOC", "KSLINES");
        CashActivity change = Robolectric.buildActivity(CashActivity.class, reopen).setup().get();
        assertEquals("Elden tahsilat", ((EditText) change.findViewById(R.id.tahsilatAciklamasi)).getText().toString());
        assertEquals("000001", ((EditText) change.findViewById(R.id.edMakbuz)).getText().toString());

        // a changed collection leaves the receipt numerator alone, even with its receipt field emptied
        JobSupport.db().getWritableDatabase().execSQL("UPDATE BS_TRANSFER SET STATUS=-1 WHERE TABLENAME='KSLINES'");
        ActivityController<CashActivity> edit = Robolectric.buildActivity(CashActivity.class, reopen).setup();
        ((EditText) edit.get().findViewById(R.id.edMakbuz)).setText("");
        shadowOf(edit.get()).clickMenuItem(R.id.cashSave);
        ShadowLooper.idleMainLooper();
        assertTrue(edit.get().isFinishing());
        assertEquals("000001=11", app.core.AppSettings.getInstance().getValue("KSLINES_NUMERATOR"));

        // with no accounting period on the terminal, a new collection is refused as outside it
        JobSupport.db().getWritableDatabase().execSQL("DELETE FROM L_CAPIPERIOD");
        CashActivity outside = Robolectric.buildActivity(CashActivity.class, new Intent(home, CashActivity.class)
                .putExtra("clcard_logicalref", 2).putExtra("Trcode", (short) 11)).setup().get();
        ((EditText) outside.findViewById(R.id.edTutar)).setText("100");
        shadowOf(outside).clickMenuItem(R.id.cashSave);
        assertEquals("Belge Tarihi Mali D\u00f6nem d\u0131\u015f\u0131nda !!", ShadowToast.getTextOfLatestToast());
        assertFalse(outside.isFinishing());
    }
}
