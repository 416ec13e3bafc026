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

/** Job 5: in manual send mode, held documents are queued for the sync loop, which sends them. */
@RunWith(RobolectricTestRunner.class)
public class AllSendJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void heldDocumentIsQueuedAndSent() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        JobSupport.savedOrder(7002, "SIP0007002", -1);
        // in automatic mode there is nothing held to release
        home.onOptionsItemSelected(new RoboMenuItem(R.id.allSend));
        assertEquals("G\u00f6nderim \u015eekli Otomatik!", ShadowToast.getTextOfLatestToast());
        assertEquals("-1", local("SELECT STATUS FROM BS_TRANSFER WHERE REFERANSNR=7002"));

        JobSupport.db().execSql("UPDATE BS_TERMINAL_WORKINFO SET " + JobSupport.db().getWorkValueColumn() + "='MANUEL' WHERE MESSAGE_NUM=21");

        home.onOptionsItemSelected(new RoboMenuItem(R.id.allSend));
        assertEquals("Aktar\u0131lmam\u0131\u015f iletilecek.", ShadowToast.getTextOfLatestToast());
        await("held order sent", () -> "3".equals(local("SELECT STATUS FROM BS_TRANSFER WHERE REFERANSNR=7002")));
        assertEquals(1, BackOfficeTables.rows("SELECT 1 FROM BS_TERMINAL_TRANSFER WHERE TABLENAME='ORFICHE' AND SRC_LOGICALREF=7002").length());
    }
}
