package com.lanterex.mobile;

import static com.lanterex.mobile.CollectionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.BackOfficeServer;

/**
 * Job 25's rule: a roll whose average due day lies past the customer's average on the server
 * (/api/Due/DueInfo; C0002 owes since 20 days, tolerance work value 96 = 0) is refused and not saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ChequeDueDayRuleTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void rollDueLaterThanTheCustomersAverageIsRefused() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        remoteDueCheck();
        tap((AdapterView<?>) home.findViewById(R.id.gridview), 26);
        tap(dialogGrid(), 31);
        tap(dialogGrid(), 32);
        tap(next(CustomersActivity.class).get().listView, 2);
        ActivityController<CsrolActivity> screen = next(CsrolActivity.class);
        CsrolActivity roll = screen.get();
        addCheque(roll, "A777002", "2000", 40);
        shadowOf(roll).clickMenuItem(R.id.csSave);
        TextView info = roll.findViewById(R.id.tvVadeInfo);
        long end = System.currentTimeMillis() + 20_000;
        while (info.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }

        assertTrue(info.getText().toString(), info.getText().toString().endsWith(" / 20"));
        assertFalse(roll.isFinishing());
        assertEquals("0", count("SELECT COUNT(*) AS N FROM CSROLL"));
        assertEquals("0", count("SELECT COUNT(*) AS N FROM BS_TRANSFER WHERE TABLENAME='CSROLL'"));
    }

    static String count(String sql) throws Exception {
        return local(sql).getString("N");
    }
}
