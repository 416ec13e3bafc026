package com.lanterex.mobile;

import static com.lanterex.mobile.JobSteps.enter;
import static com.lanterex.mobile.JobSteps.lastQueued;
import static com.lanterex.mobile.JobSteps.open;
import static com.lanterex.mobile.JobSteps.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.Spinner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import stubs.server.BackOfficeServer;

/** Job 28: warehouse count by barcode, with a multi-package set whose modules are scanned one by one. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KelebekCountJobTest {
    /** A set module's GS1 code: item barcode, serial, module count (91) and number (92), a filler field. */
    static String module(String barcode, String serial, int count, int number) {
        return "010" + barcode + "21" + serial + "\u001d91" + count + "\u001d92" + number + "\u001d240" + "0".repeat(50) + "\u001d";
    }

    /** The same code as module() with the number field last, without a separator after it, as codes end. */
    static String endingWithNumber(String barcode, String serial, int count, int number) {
        return "010" + barcode + "21" + serial + "\u001d240" + "0".repeat(50) + "\u001d91" + count + "\u001d92" + number;
    }

    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void warehouseCountSavesTheSetsAsACountSlipAndAJsonFile() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.KelebekSayim));
        KelebekActivity count = open(home, KelebekActivity.class);

        ((Spinner) count.findViewById(R.id.spSource)).setSelection(1);
        enter(count.barcodeEntry, "8690000000029");
        enter(count.barcodeEntry, module("8690000000081", "SET0000000000001", 3, 2));
        assertEquals(2, count.entries.size());
        assertEquals(Integer.valueOf(3), count.entries.get(1).packetCount);
        // the same module again, in a code that ends with its number field, is known as already counted
        enter(count.barcodeEntry, endingWithNumber("8690000000081", "SET0000000000001", 3, 2));
        assertEquals("Ayn\u0131 seri nolu mod\u00fcl daha \u00f6nce eklenmi\u015f!",
                ((android.widget.TextView) count.findViewById(R.id.tvMessages)).getText().toString());
        assertEquals(2, count.entries.size());
        count.onOptionsItemSelected(new RoboMenuItem(R.id.docKelebekSave));

        assertTrue(count.isFinishing());
        try (Cursor c = query("SELECT F.TRCODE, L.STOCKREF, L.LINEEXP FROM STFICHE F JOIN STLINE L ON L.STFICHEREF=F.LOGICALREF "
                + "WHERE F.LOGICALREF=? ORDER BY L.STOCKREF", String.valueOf(lastQueued("STFICHE")))) {
            assertTrue(c.moveToFirst());
            assertEquals(61, c.getInt(0));
            assertEquals(2, c.getInt(1));
            assertTrue(c.moveToNext());
            assertEquals(8, c.getInt(1));
            assertEquals("Eksik Modul Numaraları :1,3", c.getString(2));
        }
        File[] files = new File(MyApplication.downloadDir + "/Barpos/Kelebek").listFiles();
        assertEquals(1, files.length);
        JSONObject set = new JSONObject(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_16))
                .getJSONArray("SET").getJSONObject(1);
        assertEquals("STK008", set.getString("itemCode"));
        assertEquals("SET0000000000001", set.getJSONArray("MODULE").getJSONObject(1).getString("SerialNumber"));
        assertEquals("", set.getJSONArray("MODULE").getJSONObject(0).getString("SerialNumber"));
    }
}
