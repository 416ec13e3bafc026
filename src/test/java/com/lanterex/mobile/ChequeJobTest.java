package com.lanterex.mobile;

import static com.lanterex.mobile.CollectionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.BackOfficeServer;

/** Job 25: a cheque roll that passes the server's average due-day check, saved, queued and posted. */
@RunWith(RobolectricTestRunner.class)
public class ChequeJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void chequeRollPassesTheDueDayCheckIsSavedAndPosted() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        remoteDueCheck();
        tap((AdapterView<?>) home.findViewById(R.id.gridview), 26);
        tap(dialogGrid(), 31);
        tap(dialogGrid(), 32);
        CustomersActivity customers = next(CustomersActivity.class).get();
        tap(customers.listView, 2);
        ActivityController<CsrolActivity> screen = next(CsrolActivity.class);
        CsrolActivity roll = screen.get();
        addCheque(roll, "A777001", "1500", 10);
        assertEquals(1, roll.adapter.getCount());
        shadowOf(roll).clickMenuItem(R.id.csSave);
        awaitClosed(screen);

        JSONObject card = local("SELECT R.TRCODE, R.CARDREF, R.TOTAL, C.NEWSERINO, C.AMOUNT, C.BANKNAME, T.STATUS FROM CSROLL R "
                + "JOIN CSTRANS S ON S.ROLLREF=R.LOGICALREF JOIN CSCARD C ON C.LOGICALREF=S.CSREF "
                + "JOIN BS_TRANSFER T ON T.REFERANSNR=R.LOGICALREF AND T.TABLENAME='CSROLL'");
        assertEquals(1, card.getInt("TRCODE"));
        assertEquals(2, card.getInt("CARDREF"));
        assertEquals(1500.0, card.getDouble("AMOUNT"), 0.001);
        assertEquals("A777001", card.getString("NEWSERINO"));
        JSONObject stored = awaitServer("SELECT C.NEWSERINO, C.AMOUNT FROM BS_TERMINAL_TRANSFER T JOIN CSTRANS S ON S.ROLLREF=T.SERVERREF "
                + "JOIN CSCARD C ON C.LOGICALREF=S.CSREF WHERE T.TABLENAME='CSROLL'");
        assertEquals("A777001", stored.getString("NEWSERINO"));
    }
}
