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

/**
 * Job 16: tile 61 (scrap slip) opens without a customer: a scanned line saved as an internal stock slip, queued.
 * Tile 7 (warehouse transfer, TRCODE 25) moves stock from one warehouse to the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class StockSlipJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void scrapSlipAndWarehouseTransfer() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        // offline from here: the sync loop neither posts the slips nor pulls the server's stock totals over the
        // terminal's own bookings checked below
        BackOfficeServer.stop();
        OrderEnterActivity doc = (OrderEnterActivity) openTile(home, 61);
        scan(doc, "8690000000012");
        save(doc);

        String ref = row("SELECT LOGICALREF FROM STFICHE WHERE TRCODE=11 AND CLIENTREF=0");
        assertEquals("1|1", row("SELECT STOCKREF, AMOUNT FROM STLINE WHERE STFICHEREF=?", ref));
        assertEquals("STFICHE", row("SELECT TABLENAME FROM BS_TRANSFER WHERE REFERANSNR=? AND STATUS<>-1", ref));

        // 12 of item 2 from Merkez Depo (NR 0, 80 on hand) to Şube Depo (NR 1, 40 on hand); 120 overall
        OrderEnterActivity transfer = (OrderEnterActivity) openTile(home, 7);
        ((Spinner) transfer.findViewById(R.id.spAmbar)).setSelection(0);
        ((Spinner) transfer.findViewById(R.id.spAmbarGiris)).setSelection(1);
        ShadowLooper.idleMainLooper();
        scanAmount(transfer, "8690000000029", "12");
        save(transfer);

        assertEquals("0|1|12", row("SELECT L.SOURCEINDEX, L.DESTINDEX, CAST(L.AMOUNT AS INT) FROM STLINE L JOIN STFICHE F "
                + "ON F.LOGICALREF=L.STFICHEREF WHERE F.TRCODE=25 AND L.STOCKREF=2"));
        assertEquals("68|52|120", row("SELECT CAST(M.ONHAND AS INT), CAST(S.ONHAND AS INT), CAST(T.ONHAND AS INT) FROM GNTOTST M, GNTOTST S, GNTOTST T "
                + "WHERE M.STOCKREF=2 AND M.INVENNO=0 AND S.STOCKREF=2 AND S.INVENNO=1 AND T.STOCKREF=2 AND T.INVENNO=-1"));
    }
}
