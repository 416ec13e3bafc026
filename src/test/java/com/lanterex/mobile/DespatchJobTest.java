package com.lanterex.mobile;

import static com.lanterex.mobile.DocumentSteps.*;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 15: tile 24 (sales despatch note) as an e-despatch (work info 85): a scanned line, the driver and the carrier saved, queued. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class DespatchJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void eDespatchNoteIsSavedWithItsDriverAndQueued() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        BarposDatabase db = BarposDatabase.getInstance(home);
        db.execSql("UPDATE BS_TERMINAL_WORKINFO SET " + db.getWorkValueColumn() + "='EVET' WHERE MESSAGE_NUM=85");
        OrderEnterActivity doc = pickCustomer(openTile(home, 24), 3);
        scan(doc, "8690000000012");
        ((android.widget.EditText) doc.findViewById(R.id.etSuruAdi1)).setText("Ali");
        ((android.widget.EditText) doc.findViewById(R.id.etPlaka1)).setText("06ABC123");
        // an e-despatch needs its carrier
        ((android.widget.Spinner) doc.findViewById(R.id.spTasiyici)).setSelection(1);
        ShadowLooper.idleMainLooper();
        save(doc);

        // the customer has no e-invoice label: an e-archive despatch, its driver in EARCHIVEDET
        String ref = row("SELECT LOGICALREF FROM STFICHE WHERE TRCODE=8 AND CLIENTREF=3 AND IOCODE=3 AND EDESPATCH=1 AND EINVOICE=2 AND SHPAGNCOD='ARAS'");
        assertEquals("1|1|4", row("SELECT STOCKREF, AMOUNT, IOCODE FROM STLINE WHERE STFICHEREF=? AND INVOICEREF=0", ref));
        assertEquals("Ali|06ABC123", row("SELECT DRIVERNAME1, PLATENUM1 FROM EARCHIVEDET WHERE STFREF=?", ref));
        assertEquals("STFICHE", row("SELECT TABLENAME FROM BS_TRANSFER WHERE REFERANSNR=? AND STATUS<>-1", ref));
    }
}
