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

/** Job 16: tile 61 (scrap slip) opens without a customer: a scanned line saved as an internal stock slip. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class StockSlipJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void scrapSlipWithoutCustomer() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        OrderEnterActivity doc = (OrderEnterActivity) openTile(home, 61);
        scan(doc, "8690000000012");
        save(doc);
        System.out.println("DBG after save " + ShadowToast.getTextOfLatestToast() + " / " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        System.out.println("DBG " + row("SELECT LOGICALREF, TRCODE, CLIENTREF, NETTOTAL, FICHENO, IOCODE FROM STFICHE ORDER BY LOGICALREF DESC"));
        System.out.println("DBG " + row("SELECT STFICHEREF, INVOICEREF, STOCKREF, AMOUNT, PRICE, TOTAL, IOCODE FROM STLINE ORDER BY LOGICALREF DESC"));
        System.out.println("DBG " + row("SELECT REFERANSNR, TABLENAME, STATUS FROM BS_TRANSFER"));
    }
}
