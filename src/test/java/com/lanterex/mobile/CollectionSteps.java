package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AdapterView;
import android.widget.EditText;

import app.core.ItemRow;

import com.lanterex.mobile.Class.MyGridView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Steps of the collection and route job tests (jobs 23-26), from the home menu as the user goes. */
final class CollectionSteps {
    private CollectionSteps() {
    }

    /** Head office turns on the average due-day check for cheque rolls (work value 95). */
    static void remoteDueCheck() {
        BarposDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE=?, WORKVALUE2=?, WORKVALUE3=? WHERE MESSAGE_NUM=95", new Object[]{"EVET", "EVET", "EVET"});
    }

    /** Enters one cheque through the roll's entry dialog, due in days. */
    static void addCheque(CsrolActivity roll, String serial, String amount, int days) {
        roll.findViewById(R.id.btCekSenet).performClick();
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.etIpOwn)).setText(amount);
        ((EditText) entry.findViewById(R.id.etSeri)).setText(serial);
        ((EditText) entry.findViewById(R.id.etBanka)).setText("Ziraat Bankası");
        entry.findViewById(R.id.btDate).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        java.util.Calendar due = java.util.Calendar.getInstance();
        due.add(java.util.Calendar.DATE, days);
        picker.updateDate(due.get(java.util.Calendar.YEAR), due.get(java.util.Calendar.MONTH), due.get(java.util.Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        entry.findViewById(R.id.btnSave).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Waits (real time) for a screen's background call to end in finish(), then closes it. */
    static void awaitClosed(ActivityController<? extends Activity> screen) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!screen.get().isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        closed(screen);
    }

    /** Clicks the grid or list entry whose menu id or customer ref is id. */
    static void tap(AdapterView<?> view, int id) {
        for (int i = 0; i < view.getCount(); i++) {
            Object item = view.getItemAtPosition(i);
            if (item instanceof ItemRow ? ((ItemRow) item).id == id : item instanceof app.core.Customer && ((app.core.Customer) item).logicalRef == id) {
                view.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no entry " + id);
    }

    static MyGridView dialogGrid() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return find(dialog.getWindow().getDecorView(), MyGridView.class);
    }

    static <T> T find(android.view.View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Builds the screen the last action started, as the program would. */
    static <T extends Activity> ActivityController<T> next(Class<T> cls) {
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** The screen has finished itself (the latest toast says why not); Android now destroys it. */
    static void closed(ActivityController<? extends Activity> screen) {
        assertTrue(ShadowToast.getTextOfLatestToast(), screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    /** The first row of a query on the terminal's database. */
    static JSONObject local(String sql) throws Exception {
        try (Cursor c = BarposDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, null)) {
            assertTrue("no row: " + sql, c.moveToFirst());
            JSONObject row = new JSONObject();
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.put(c.getColumnName(i), c.getString(i));
            }
            return row;
        }
    }

    /** Waits (real time) for the first row of a query on the server replacement, over its getjsonresult QUERY. */
    static JSONObject awaitServer(String sql) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHarness.port + "/mobile/getjsonresult").openConnection();
            http.setDoOutput(true);
            try (OutputStream out = http.getOutputStream()) {
                out.write(("progrestype=QUERY&extraQuery=" + URLEncoder.encode(sql, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            JSONArray data = new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("Data");
            if (data.length() > 0) {
                return data.getJSONObject(0);
            }
            assertTrue("the server holds no row for " + sql, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(200);
        }
    }
}
