package com.lanterex.mobile;

import static com.lanterex.mobile.DocumentSteps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 41, the scanner app: the document's scan button asks the scanner app, and the code it hands back becomes a line. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class ScannerAppJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void scannerAppResultBecomesADocumentLine() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        OrderEnterActivity doc = pickCustomer(openTile(home, 17), 2);
        doc.findViewById(R.id.btBarcodeQuery).performClick();
        Intent scan = shadowOf(doc).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(doc).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8690000000012"));
        ShadowLooper.idleMainLooper();
        save(doc);

        String ref = row("SELECT LOGICALREF FROM ORFICHE WHERE TRCODE=1 AND CLIENTREF=2");
        assertEquals("1|1", row("SELECT STOCKREF, AMOUNT FROM ORFLINE WHERE ORDFICHEREF=?", ref));
    }
}
