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

/** Job 13: tile 17 (sales order) through the customer picker: a scanned line, saved, queued, posted by the sync loop. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class OrderJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void salesOrderIsSavedQueuedAndPosted() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        OrderEnterActivity doc = pickCustomer(openTile(home, 17), 2);
        scan(doc, "8690000000012");
        save(doc);
        System.out.println("DBG after save " + ShadowToast.getTextOfLatestToast());
        System.out.println("DBG " + row("SELECT LOGICALREF, TRCODE, CLIENTREF, NETTOTAL, FICHENO FROM ORFICHE"));
        System.out.println("DBG " + row("SELECT ORDFICHEREF, STOCKREF, AMOUNT, PRICE, TOTAL FROM ORFLINE"));
        System.out.println("DBG " + row("SELECT REFERANSNR, TABLENAME, STATUS FROM BS_TRANSFER"));
        await("order posted", () -> "3".equals(row("SELECT STATUS FROM BS_TRANSFER WHERE TABLENAME='ORFICHE'")));
        System.out.println("DBG " + BackOfficeTables.rows("SELECT MACHINEID, TABLENAME, TRCODE, SRC_LOGICALREF, SERVERREF FROM BS_TERMINAL_TRANSFER"));
        System.out.println("DBG " + BackOfficeTables.rows("SELECT * FROM ORFLINE WHERE ORDFICHEREF > 11"));
    }
}
