package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 34: reports, online and offline, as table, chart or PDF. (AppHarness starts the program once a JVM: one test a class.) */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    /** Follows the Intent the tapped home view started and builds that screen as the program would. */
    static <T extends android.app.Activity> T open(android.app.Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return build(cls, next);
    }

    static <T extends android.app.Activity> T build(Class<T> cls, Intent intent) {
        T screen = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }

    static void pick(String choice) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        int i = Arrays.asList(items).indexOf(choice);
        assertTrue(choice + " in " + Arrays.toString(items), i >= 0);
        shadowOf(dialog).clickOnItem(i);
    }

    /** A value from the server replacement's own tables, over its getjsonresult query. */
    static String serverValue(String sql) throws Exception {
        URL url = new URL("http://127.0.0.1:" + AppHarness.port + "/mobile/getjsonresult?extraQuery=" + URLEncoder.encode(sql, "UTF-8"));
        try (InputStream in = url.openStream()) {
            JSONObject row = new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("Data").getJSONObject(0);
            return row.get(row.keys().next()).toString();
        }
    }

    static String serverValueOrNull(String sql) {
        try {
            return serverValue(sql);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void onlineReportRunsTheTerminalQueryOnTheServerAndShowsATable() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        home.findViewById(R.id.tvReport).performClick();
        Sorgulama reports = open(home, Sorgulama.class);
        reports.findViewById(R.id.bKisaYollar).performClick();
        pick("Cari Bakiyeler");
        reports.findViewById(R.id.bSorgula).performClick();
        TableLayout table = reports.findViewById(R.id.tlSonuc);
        await("report rows", () -> table.getChildCount() > 1);
        TableRow header = (TableRow) table.getChildAt(0);
        assertEquals("UNVAN", ((TextView) header.getChildAt(2)).getText().toString());
        assertEquals("Yıldız Market Ltd. Şti. ", ((TextView) ((TableRow) table.getChildAt(2)).getChildAt(2)).getText().toString());
        // a report the server defines as a chart (GRAPH 1) draws its NAME / VALUE rows as pie slices
        reports.findViewById(R.id.bKisaYollar).performClick();
        pick("Ürün Bazında Satışlar");
        reports.findViewById(R.id.bSorgula).performClick();
        await("pie chart", () -> reports.pieChart != null);
        assertTrue(reports.pieChart.values.length > 0 && reports.pieChart.total > 0);
    }
}
