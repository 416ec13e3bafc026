package com.lanterex.mobile;

import static com.lanterex.mobile.JobSupport.await;
import static com.lanterex.mobile.JobSupport.local;
import static org.junit.Assert.assertEquals;

import app.core.AppSettings;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.BackOfficeServer;
import stubs.server.BackOfficeTables;

/** Job 1: the background sync MyApplication starts. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void loopTakesMessagesRowChangesAndPostsQueuedDocuments() throws Exception {
        AppHarness.startAndLogin("SATIS1", "1234");
        // a new terminal's messages (FULLTABLES, DOCNUMBER, BS_TERMINAL_SHORTMESSAGE, FORMS) are all taken and acknowledged
        await("messages acknowledged", () -> BackOfficeTables.rows("SELECT 1 FROM SRV_MESSAGES WHERE STATUS='READY'").length() == 0);
        assertEquals("ABC2025000000001", AppSettings.getInstance().getValue("EFaturaNumber"));
        assertEquals("IRS2025000000001", AppSettings.getInstance().getValue("EIrsaliyeNumber"));
        assertEquals("Satış Faturası", local("SELECT NAME FROM BS_TERMINAL_FORMHEAD"));
        assertEquals("1", local("SELECT COUNT(*) FROM SHORTMESSAGE WHERE READ=0"));
        assertEquals(1, BackOfficeTables.rows("SELECT 1 FROM BS_TERMINAL_SHORTMESSAGE WHERE POSTED=1").length());

        // head office moves customer 2: the row change reaches the terminal
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHarness.port + "/api/Customer/locateSet").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write("{\"CLIENTREF\":2,\"LATITUDE\":41.5,\"LONGITUDE\":29.25}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
        await("row change applied", () -> "41.5".equals(local("SELECT LATITUTE FROM CLCARD WHERE LOGICALREF=2")));
        assertEquals("READY", local("SELECT STATUS FROM BS_TERMINAL_MESSAGES WHERE CONTENT='_CLCARD'"));

        // a queued document is posted to CreateOrder and marked forwarded
        JobSupport.savedOrder(7001, "SIP0007001", 0);
        await("order forwarded", () -> "3".equals(local("SELECT STATUS FROM BS_TRANSFER WHERE REFERANSNR=7001")));
        assertEquals(1, BackOfficeTables.rows("SELECT 1 FROM ORFICHE O, ORFLINE L WHERE O.FICHENO='SIP0007001' AND L.ORDFICHEREF=O.LOGICALREF "
                + "AND L.AMOUNT=10").length());
    }
}
