package stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server replacement over plain HTTP, in the shapes the app's code reads. */
public class BackOfficeServerTest {
    String base;

    @Before
    public void start() throws Exception {
        base = "http://127.0.0.1:" + BackOfficeServer.start(0) + "/";
    }

    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void queryRunsTheAppsTsqlAndAnswersShemaAndData() throws Exception {
        JSONObject reply = new JSONObject(get("mobile/getjsonresult?progrestype=QUERY&extraQuery=" + enc(
                "SELECT TOP 1 L.LOGICALREF LINEID, I.CODE, L.shIppedamount, ISNULL(L.AMOUNT,0) AS 'Miktar', F.DATE_ "
                        + "FROM BARPOS.dbo.LG_FFF_DD_ORFLINE L WITH (NOLOCK) INNER JOIN BARPOS.dbo.LG_FFF_ITEMS I WITH (NOLOCK) ON I.LOGICALREF = L.STOCKREF "
                        + "INNER JOIN BARPOS.dbo.LG_FFF_DD_ORFICHE F ON F.LOGICALREF = L.ORDFICHEREF WHERE F.LOGICALREF=10 AND F.DATE_ >= CONVERT(datetime, '01/01/2020', 103) ORDER BY L.LINENO_")));
        JSONObject shema = reply.getJSONObject("Shema");
        Iterator<String> keys = shema.keys();
        for (String label : new String[]{"LINEID", "CODE", "shIppedamount", "Miktar", "DATE_"}) {
            assertEquals(label, keys.next());
        }
        for (Iterator<String> it = shema.keys(); it.hasNext(); ) {
            String type = shema.getString(it.next());
            // the two forms BarposDatabase.createTableFromJson can rebuild
            assertTrue(type, type.contains("char") ? type.matches("nvarchar\\(\\d+\\) NULL") : type.matches("(int|float|datetime|image) NULL"));
        }
        assertEquals("datetime NULL", shema.getString("DATE_"));
        JSONArray data = reply.getJSONArray("Data");
        assertEquals(1, data.length());
        assertEquals("STK001", data.getJSONObject(0).getString("CODE"));
        assertEquals(2.0, data.getJSONObject(0).getDouble("shIppedamount"), 0);
        assertTrue(data.getJSONObject(0).getString("DATE_").matches("\\d{2}/\\d{2}/\\d{4} 00:00:00"));

        assertEquals(500, status("mobile/getjsonresult?progrestype=QUERY&extraQuery=" + enc("SELECT NOPE FROM ITEMS")));
        assertEquals(500, status("mobile/getjsonresult?progrestype=QUERY&extraQuery=" + enc("DELETE FROM ITEMS")));
    }

    @Test
    public void newMachineGetsFulltablesFirstUntilAcknowledged() throws Exception {
        JSONArray first = new JSONObject(get("mobile/getjsonresult?mykey=k&progrestype=MESSAGES&machine_id=m1&Date=x")).getJSONArray("Data");
        JSONObject full = first.getJSONObject(0);
        assertEquals("FULLTABLES", full.getString("CONTENT"));
        assertEquals("READY", full.getString("STATUS"));
        assertEquals("m1", full.getString("MACHINEID"));
        assertEquals(1, Integer.parseInt(full.getString("MOBILENR")));
        assertEquals(1, Short.parseShort(full.getString("FIRMNR")));

        assertEquals("1", new JSONObject(get("mobile/setmessage?progrestype=FULLTABLES&progresokey=RECEIPT&machine_id=m1")).getString("Data"));
        JSONArray next = new JSONObject(get("mobile/getjsonresult?progrestype=MESSAGES&machine_id=m1")).getJSONArray("Data");
        assertEquals(first.length() - 1, next.length());
        assertFalse(next.toString().contains("FULLTABLES"));
        assertEquals("0", new JSONObject(get("mobile/setmessage?progrestype=FULLTABLES&progresokey=RECEIPT&machine_id=unknown")).getString("Data"));

        String shortMessages = "mobile/getjsonresult?progrestype=QUERY&extraQuery="
                + enc("SELECT * FROM POSDB.dbo.BS_TERMINAL_SHORTMESSAGE WITH (NOLOCK) WHERE POSTED=0 AND MOBILENR=1");
        int id = new JSONObject(get(shortMessages)).getJSONArray("Data").getJSONObject(0).getInt("ID");
        assertEquals("1", new JSONObject(get("mobile/setMessageControl?MessageId=" + id + "&machine_id=m1")).getString("Data"));
        assertEquals(0, new JSONObject(get(shortMessages)).getJSONArray("Data").length());
    }

    @Test
    public void databaseDownloadIsTheTerminalsSqliteFile() throws Exception {
        File file = File.createTempFile("Barpos", ".db");
        try (InputStream in = new URL(base + "Upload/Android/Barpos_001_01.zip").openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        try (Connection c = BackOfficeServer.connect(file); Statement st = c.createStatement()) {
            assertEquals(1, scalar(st, "PRAGMA user_version"));
            assertEquals(1, scalar(st, "SELECT COUNT(*) FROM BS_DEFINITION WHERE FIRMNR=1 AND FIRMDNMNR=1 AND DBNAME='BARPOS'"));
            // the tables BarposDatabase.onCreate would make, since the helper (version 1) will not run it
            assertEquals(4, scalar(st, "SELECT COUNT(*) FROM sqlite_master WHERE name IN ('BS_DEFINITION', 'BS_TRANSFER', 'BS_TERMINAL_VER', 'BS_TERMINAL_MESSAGES')"));
            assertTrue(scalar(st, "SELECT COUNT(*) FROM ITEMS") > 0);
            assertEquals(1, scalar(st, "SELECT COUNT(*) FROM SRVCARD"));
            assertEquals(0, scalar(st, "SELECT COUNT(*) FROM sqlite_master WHERE name LIKE 'SRV!_%' ESCAPE '!'"));
            assertEquals(2, scalar(st, "SELECT COUNT(*) FROM LG_SLSMAN WHERE CRYPT=1"));
            assertEquals(0, scalar(st, "SELECT COUNT(*) FROM ORFICHE"));
            try (ResultSet rs = st.executeQuery("SELECT type FROM pragma_table_info('PRCLIST') WHERE name IN ('BEGDATE', 'PRICE', 'CODE') ORDER BY name")) {
                rs.next();
                assertEquals("datetime", rs.getString(1));
                rs.next();
                assertEquals("nvarchar(25)", rs.getString(1));
                rs.next();
                assertEquals("float", rs.getString(1));
            }
        } finally {
            file.delete();
        }
        assertEquals(404, status("Upload/Android/Barpos_002_01.zip"));
    }

    @Test
    public void postedInvoiceIsStoredOnceAndBooksStock() throws Exception {
        String onHand = "mobile/getjsonresult?progrestype=QUERY&extraQuery="
                + enc("SELECT ONHAND FROM BARPOS.dbo.LV_FFF_DD_GNTOTST WHERE STOCKREF=1 AND INVENNO=0");
        double before = new JSONObject(get(onHand)).getJSONArray("Data").getJSONObject(0).getDouble("ONHAND");
        String doc = "{\"MACHINE_ID\":\"m1\",\"TABLE_NAME\":\"INVOICE\",\"LOGICALREF\":3,\"TRCODE\":8,\"FICHENO\":\"T1\",\"DATE_\":\"2026-01-05 00:00:00\","
                + "\"CLIENTREF\":2,\"SOURCEINDEX\":0,\"NETTOTAL\":370,\"STLINE\":[{\"LOGICALREF\":9,\"INVOICEREF\":3,\"STOCKREF\":1,\"LINETYPE\":0,"
                + "\"IOCODE\":4,\"TRCODE\":8,\"AMOUNT\":2,\"PRICE\":185,\"UINFO1\":1,\"UINFO2\":1}]}";
        int ref = new JSONObject(post("api/send/CreateOrder", doc)).getInt("Data");
        assertTrue(ref > 0);
        JSONObject line = new JSONObject(get("mobile/getjsonresult?progrestype=QUERY&extraQuery=" + enc(
                "SELECT F.FICHENO, L.AMOUNT FROM LG_FFF_DD_INVOICE F INNER JOIN LG_FFF_DD_STLINE L ON L.INVOICEREF=F.LOGICALREF WHERE F.LOGICALREF=" + ref)))
                .getJSONArray("Data").getJSONObject(0);
        assertEquals("T1", line.getString("FICHENO"));
        assertEquals(before - 2, new JSONObject(get(onHand)).getJSONArray("Data").getJSONObject(0).getDouble("ONHAND"), 1e-9);

        assertEquals(Documents.ALREADY_STORED, new JSONObject(post("api/send/CreateOrder", doc)).getInt("Data"));
        assertEquals(-1, new JSONObject(post("api/send/CreateOrder", "{\"TABLE_NAME\":\"ITEMS\"}")).getInt("Data"));
    }

    static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    static int scalar(Statement st, String sql) throws Exception {
        try (ResultSet rs = st.executeQuery(sql)) {
            return rs.getInt(1);
        }
    }

    int status(String path) throws Exception {
        return ((HttpURLConnection) new URL(base + path).openConnection()).getResponseCode();
    }

    String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
