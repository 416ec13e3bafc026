package com.lanterex.mobile;

import static com.lanterex.mobile.DocumentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.BackOfficeServer;
import stubs.server.BackOfficeTables;

/** Job 13: tile 17 (sales order) through the customer picker: a scanned line, saved, queued, and posted by the sync loop to /api/send/CreateOrder. */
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
        // no e-document work value is set: the screen shows no e-invoice or e-despatch mark
        assertNull(((ImageView) doc.findViewById(R.id.ivDevlet)).getDrawable());
        assertNull(((ImageView) doc.findViewById(R.id.ivIrsaliye)).getDrawable());
        scan(doc, "8690000000012");
        save(doc);

        String ref = row("SELECT LOGICALREF FROM ORFICHE WHERE TRCODE=1 AND CLIENTREF=2");
        assertEquals("1|1|185", row("SELECT STOCKREF, AMOUNT, TOTAL FROM ORFLINE WHERE ORDFICHEREF=?", ref));
        assertEquals("ORFICHE", row("SELECT TABLENAME FROM BS_TRANSFER WHERE REFERANSNR=? AND STATUS<>-1", ref));
        await("the sync loop posts the order", () -> "3".equals(row("SELECT STATUS FROM BS_TRANSFER WHERE REFERANSNR=?", ref)));
        assertEquals("[{\"TRCODE\":1,\"CLIENTREF\":2,\"STOCKREF\":1,\"AMOUNT\":1}]", BackOfficeTables.rows("SELECT o.TRCODE, o.CLIENTREF, l.STOCKREF, l.AMOUNT "
                + "FROM BS_TERMINAL_TRANSFER t JOIN ORFICHE o ON o.LOGICALREF=t.SERVERREF JOIN ORFLINE l ON l.ORDFICHEREF=o.LOGICALREF "
                + "WHERE t.TABLENAME='ORFICHE' AND t.SRC_LOGICALREF=?", Integer.valueOf(ref)).toString());
    }
}
