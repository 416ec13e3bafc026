package com.lanterex.mobile;

import static com.lanterex.mobile.JobSupport.await;
import static com.lanterex.mobile.JobSupport.local;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;
import stubs.server.BackOfficeTables;

/** Job 7: stock and customer totals are taken again from the server, page by page, by the sync loop. */
@RunWith(RobolectricTestRunner.class)
public class TotalsJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void stockAndBalanceTotalsAreRefreshed() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        await("online", () -> MyApplication.syncState.isEnabled());
        BackOfficeTables.update("UPDATE GNTOTST SET ONHAND=999 WHERE STOCKREF=1 AND INVENNO=-1");
        BackOfficeTables.update("UPDATE GNTOTCL SET DEBIT=20000 WHERE CARDREF=2 AND TOTTYP=1");

        home.onOptionsItemSelected(new RoboMenuItem(R.id.alltotal));
        assertEquals("Birazdan toplamlar \u00e7ekilecek !.. ", ShadowToast.getTextOfLatestToast());
        await("stock total", () -> "999".equals(local("SELECT CAST(ONHAND AS INT) FROM GNTOTST WHERE STOCKREF=1 AND INVENNO=-1")));
        await("balance total", () -> "20000".equals(local("SELECT CAST(DEBIT AS INT) FROM GNTOTCL WHERE CARDREF=2 AND TOTTYP=1")));
        await("both acknowledged", () -> "2".equals(local("SELECT COUNT(*) FROM BS_TERMINAL_MESSAGES WHERE CONTENT IN ('GNTOTST','GNTOTCL') AND STATUS='RECEIPT'")));
    }
}
