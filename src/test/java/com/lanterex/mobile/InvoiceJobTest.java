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

/** Job 14: tile 19 (sales invoice) for the e-invoice customer: a scanned line saved with its stock slip and e-invoice kind. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class InvoiceJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void salesInvoiceForAnEInvoiceCustomer() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        OrderEnterActivity doc = pickCustomer(openTile(home, 19), 3);
        scan(doc, "8690000000012");
        save(doc);
        System.out.println("DBG after save " + ShadowToast.getTextOfLatestToast() + " / " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        System.out.println("DBG " + row("SELECT LOGICALREF, TRCODE, CLIENTREF, NETTOTAL, FICHENO, EINVOICE, PROFILEID FROM INVOICE ORDER BY LOGICALREF DESC"));
        System.out.println("DBG " + row("SELECT STFICHEREF, INVOICEREF, STOCKREF, AMOUNT, PRICE, TOTAL, IOCODE FROM STLINE ORDER BY LOGICALREF DESC"));
        System.out.println("DBG " + row("SELECT REFERANSNR, TABLENAME, STATUS FROM BS_TRANSFER"));
    }
}
