package com.lanterex.mobile;

import static com.lanterex.mobile.DocumentSteps.*;
import static org.junit.Assert.assertEquals;

import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 14: tile 19 (sales invoice) with e-documents on (work info 70): a scanned line and the carrier, saved as an e-archive invoice with its stock slip, queued. */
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
        BarposDatabase db = BarposDatabase.getInstance(home);
        db.execSql("UPDATE BS_TERMINAL_WORKINFO SET " + db.getWorkValueColumn() + "='EVET' WHERE MESSAGE_NUM=70");
        OrderEnterActivity doc = pickCustomer(openTile(home, 19), 3);
        scan(doc, "8690000000012");
        // an e-document invoice needs its carrier
        ((Spinner) doc.findViewById(R.id.spTasiyici)).setSelection(1);
        ShadowLooper.idleMainLooper();
        save(doc);

        // e-documents are on (work info 70) and the customer has no e-invoice label: an e-archive invoice
        String ref = row("SELECT LOGICALREF FROM INVOICE WHERE TRCODE=8 AND CLIENTREF=3 AND EINVOICE=2 AND SHPAGNCOD='ARAS'");
        assertEquals("1|1|4", row("SELECT STOCKREF, AMOUNT, IOCODE FROM STLINE WHERE INVOICEREF=?", ref));
        assertEquals("8", row("SELECT TRCODE FROM STFICHE WHERE INVOICEREF=?", ref));
        assertEquals("INVOICE", row("SELECT TABLENAME FROM BS_TRANSFER WHERE REFERANSNR=? AND STATUS<>-1", ref));
    }
}
