package com.lanterex.mobile;

import static com.lanterex.mobile.DocumentSteps.*;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.BackOfficeServer;

/** Job 16: tile 61 (scrap slip) opens without a customer: a scanned line saved as an internal stock slip, queued. */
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

        String ref = row("SELECT LOGICALREF FROM STFICHE WHERE TRCODE=11 AND CLIENTREF=0");
        assertEquals("1|1", row("SELECT STOCKREF, AMOUNT FROM STLINE WHERE STFICHEREF=?", ref));
        assertEquals("STFICHE", row("SELECT TABLENAME FROM BS_TRANSFER WHERE REFERANSNR=? AND STATUS<>-1", ref));
    }
}
