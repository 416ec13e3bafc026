package com.lanterex.mobile;

import static com.lanterex.mobile.JobSupport.await;
import static com.lanterex.mobile.JobSupport.local;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.BackOfficeServer;
import stubs.server.BackOfficeTables;

/** Job 1's rule: a new terminal database is not installed while documents wait to be sent. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void fullTablesWaitsUntilTheWaitingDocumentIsSent() throws Exception {
        AppHarness.startAndLogin("SATIS1", "1234");
        await("start messages acknowledged", () -> BackOfficeTables.rows("SELECT 1 FROM SRV_MESSAGES WHERE STATUS='READY'").length() == 0);
        // a document screen is open: the loop waits; a document is saved and head office sends a new database
        String screen = RuntimeEnvironment.getApplication().getPackageName() + ".OrderEnterActivity";
        MyApplication.flagStore.setFlag(screen, true);
        Thread.sleep(1000);
        JobSupport.savedOrder(7003, "SIP0007003", 0);
        BackOfficeTables.queue("FULLTABLES");
        MyApplication.flagStore.setFlag(screen, false);

        await("new database installed", () -> BackOfficeTables.rows("SELECT 1 FROM SRV_MESSAGES WHERE STATUS='READY'").length() == 0);
        boolean refused = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            refused |= String.valueOf(i.getStringExtra("EXTRA_OUT")).startsWith("Belgeler iletildikten sonra, full");
        }
        assertTrue(refused);
        assertEquals(1, BackOfficeTables.rows("SELECT 1 FROM ORFICHE WHERE FICHENO='SIP0007003'").length());
        await("local documents replaced", () -> "0".equals(local("SELECT COUNT(*) FROM ORFICHE")));
    }
}
