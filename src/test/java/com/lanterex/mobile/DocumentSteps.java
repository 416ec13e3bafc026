package com.lanterex.mobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import app.core.Customer;
import app.core.ItemRow;
import app.core.MenuRepository;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

/** Steps of the document job tests: home tile, customer picker, barcode entry, save, and the database they leave. */
final class DocumentSteps {
    private DocumentSteps() {
    }

    /** Robolectric's own TabHost shadow adds no tab views; the screens colour them, so the real TabHost runs. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Taps home menu tile id (HomeActivity's own dispatch) and builds the screen it starts, as Android would. */
    static Activity openTile(HomeActivity home, int id) {
        for (ItemRow item : MenuRepository.createDefaultMenu()) {
            if (item.id == id) {
                home.openMenuItem(item);
            }
        }
        ShadowLooper.idleMainLooper();
        return start(shadowOf(home).getNextStartedActivity());
    }

    static Activity start(Intent intent) {
        assertNotNull("no screen was started", intent);
        try {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            ShadowLooper.idleMainLooper();
            SCREENS.put(c.get(), c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the customer with that LOGICALREF in the picker and returns the document screen it opens. */
    static OrderEnterActivity pickCustomer(Activity picker, int ref) {
        ListView list = picker.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Customer && ((Customer) row).logicalRef == ref) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        ShadowLooper.idleMainLooper();
        return (OrderEnterActivity) start(shadowOf(picker).getNextStartedActivity());
    }

    /** A barcode read into the entry field (the scanner's keyboard wedge ends with a click on it). */
    static void scan(OrderEnterActivity doc, String barcode) {
        ((EditText) doc.findViewById(R.id.etBarcodeEntry)).setText(barcode);
        doc.findViewById(R.id.etBarcodeEntry).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A barcode read with "direct detail" on: the line form opens, takes the amount and is closed with "Seç". */
    static void scanAmount(OrderEnterActivity doc, String barcode, String amount) {
        ((CheckBox) doc.findViewById(R.id.cbDirectDetail)).setChecked(true);
        scan(doc, barcode);
        LinesEntryActivity entry = (LinesEntryActivity) start(shadowOf(doc).getNextStartedActivity());
        ((EditText) entry.findViewById(R.id.edit_amount)).setText(amount);
        entry.onOptionsItemSelected(new RoboMenuItem(R.id.sec));
        ShadowLooper.idleMainLooper();
    }

    static final java.util.Map<Activity, ActivityController<? extends Activity>> SCREENS = new java.util.HashMap<>();

    /** Options "Kaydet"; a screen that finishes is closed as Android closes it (the sync loop waits for that). */
    static void save(OrderEnterActivity doc) {
        doc.onOptionsItemSelected(new RoboMenuItem(R.id.docSave));
        ShadowLooper.idleMainLooper();
        if (doc.isFinishing()) {
            SCREENS.get(doc).pause().stop().destroy();
            ShadowLooper.idleMainLooper();
        }
    }

    /** The first row of a query on the app's own database, its columns joined by '|' (null when there is none). */
    static String row(String sql, String... args) {
        try (Cursor c = BarposDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args)) {
            if (!c.moveToFirst()) {
                return null;
            }
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                b.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            return b.toString();
        }
    }

    /** Waits (real time, bounded) for background work the main looper finishes. */
    static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.call()) {
            assertTrue(what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
    }
}
