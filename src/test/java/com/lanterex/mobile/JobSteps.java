package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;

import app.core.ItemRow;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Steps the warehouse and item job tests share: open the screen the program started, wait for its
 * background work, scan into a field, press a dialog button, read what was saved locally. AppHarness
 * starts the program once per JVM, so each job has its own test class.
 */
final class JobSteps {
    private JobSteps() {
    }


    /** Builds the screen the last startActivity asked for, as Android would. */
    static <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Waits (real time, bounded) for background work the screen started. */
    static void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Types the text and presses Enter, as a keyboard-wedge scanner does. */
    static void enter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The shown dialog whose button has the text (progress dialogs of background queries come and go). */
    static AlertDialog dialog(int which, String text) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            if (ShadowDialog.getShownDialogs().get(i) instanceof AlertDialog) {
                AlertDialog d = (AlertDialog) ShadowDialog.getShownDialogs().get(i);
                if (d.getButton(which) != null && text.equals(d.getButton(which).getText().toString())) return d;
            }
        }
        throw new AssertionError("no dialog with " + text);
    }

    /** Taps the home menu tile with the menu id. */
    static void tile(HomeActivity home, int id) {
        GridView grid = home.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ItemRow) grid.getAdapter().getItem(i)).id == id) {
                grid.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no tile " + id);
    }

    /** Rows the server replacement holds, read over its own query address. */
    static JSONArray serverRows(String sql) throws Exception {
        URL url = new URL("http://127.0.0.1:" + AppHarness.port + "/mobile/getjsonresult?progrestype=QUERY&extraQuery="
                + URLEncoder.encode(sql, "UTF-8"));
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("Data");
        }
    }

    static BarposDatabase db() {
        return BarposDatabase.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The last document of the table queued for the server (BS_TRANSFER). */
    static int lastQueued(String table) {
        try (Cursor c = query("SELECT MAX(REFERANSNR) FROM BS_TRANSFER WHERE TABLENAME=?", table)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    static Cursor query(String sql, String... args) {
        return db().getReadableDatabase().rawQuery(sql, args);
    }
}
