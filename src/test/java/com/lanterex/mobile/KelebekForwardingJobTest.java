package com.lanterex.mobile;

import static com.lanterex.mobile.JobSteps.await;
import static com.lanterex.mobile.JobSteps.enter;
import static com.lanterex.mobile.JobSteps.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 29: a despatch's sets checked module by module, written to a JSON file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KelebekForwardingJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void controlledSetShippingWritesTheScannedModulesToAJsonFile() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        home.onOptionsItemSelected(new RoboMenuItem(R.id.KelebekSevk));
        KelebekForwarding forwarding = open(home, KelebekForwarding.class);

        EditText entry = forwarding.findViewById(R.id.etControlCheckBarcodeEntry);
        entry.setText("F000043");
        forwarding.findViewById(R.id.btnDocumentSelect).performClick();
        ShadowLooper.idleMainLooper();
        await("the despatch was not loaded", () -> forwarding.adapter != null);
        assertEquals(1, forwarding.items.size());
        // the despatch's one line is a set of 2 modules; the second module is scanned twice
        enter(entry, KelebekCountJobTest.module("8690000000067", "SET0000000000011", 2, 1));
        enter(entry, KelebekCountJobTest.module("8690000000067", "SET0000000000012", 2, 2));
        enter(entry, KelebekCountJobTest.module("8690000000067", "SET0000000000012", 2, 2));
        assertEquals("[SET0000000000012] Seri Nolu Modül Eklenmiş!",
                ((android.widget.TextView) forwarding.findViewById(R.id.tvMessages)).getText().toString());
        // a code without the module count field is refused; one ending with its number field is read
        enter(entry, "010869000000006721SET0000000000012\u001d922\u001d240" + "0".repeat(50) + "\u001d");
        assertEquals("Kelebek Kare Kod sorunlu!",
                ((android.widget.TextView) forwarding.findViewById(R.id.tvMessages)).getText().toString());
        enter(entry, KelebekCountJobTest.endingWithNumber("8690000000067", "SET0000000000012", 2, 2));
        assertEquals("[SET0000000000012] Seri Nolu Modül Eklenmiş!",
                ((android.widget.TextView) forwarding.findViewById(R.id.tvMessages)).getText().toString());
        assertEquals(Integer.valueOf(0), KelebekForwarding.getDifference(forwarding.items.get(0)));
        // the file can't be written while a plain file stands where its folder goes: the screen stays open
        File blocked = new File(MyApplication.downloadDir + "/Barpos/Kelebek");
        assertTrue(blocked.createNewFile());
        forwarding.onOptionsItemSelected(new RoboMenuItem(R.id.docKelebekSave));
        assertEquals("Dosya kaydedilemedi!", ((android.widget.TextView) forwarding.findViewById(R.id.tvMessages)).getText().toString());
        assertTrue(!forwarding.isFinishing());
        assertTrue(blocked.delete());
        forwarding.onOptionsItemSelected(new RoboMenuItem(R.id.docKelebekSave));

        assertTrue(forwarding.isFinishing());
        File[] files = new File(MyApplication.downloadDir + "/Barpos/Kelebek").listFiles();
        assertEquals(1, files.length);
        JSONObject set = new JSONObject(new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_16))
                .getJSONArray("SET").getJSONObject(0);
        assertEquals("F000043", set.getString("FicheNo"));
        assertEquals(6, set.getInt("ItemRef"));
        JSONArray modules = set.getJSONArray("MODULE");
        assertEquals("SET0000000000011", modules.getJSONObject(0).getString("SerialNumber"));
        assertEquals("SET0000000000012", modules.getJSONObject(1).getString("SerialNumber"));
    }
}
