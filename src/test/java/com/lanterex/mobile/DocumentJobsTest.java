package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import app.core.ItemRow;
import app.core.MenuRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import stubs.server.BackOfficeServer;

/** Documents (jobs 13-16, 20, 21): from the home menu tile through OrderEnterActivity to the send queue. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DocumentJobsTest.RealTabHost.class, DocumentJobsTest.RealTabSpec.class})
public class DocumentJobsTest {
    /** Robolectric's own TabHost shadow adds no tab views; the screens colour them, so the real TabHost runs. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    /** Taps home menu tile id (its own dispatch) and returns the next screen it starts, built as Android would. */
    static Activity openTile(HomeActivity home, int id) {
        for (ItemRow item : MenuRepository.createDefaultMenu()) {
            if (item.id == id) {
                home.openMenuItem(item);
            }
        }
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull("tile " + id + " starts nothing", next);
        return start(next);
    }

    static Activity start(Intent intent) {
        try {
            Activity a = (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            ShadowLooper.idleMainLooper();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Picks the customer at row position in the picker and returns the document screen it opens. */
    static OrderEnterActivity pickCustomer(Activity picker, int position) {
        ListView list = picker.findViewById(R.id.list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
        return (OrderEnterActivity) start(shadowOf(picker).getNextStartedActivity());
    }

    static void scan(OrderEnterActivity doc, String barcode) {
        ((EditText) doc.findViewById(R.id.etBarcodeEntry)).setText(barcode);
        doc.findViewById(R.id.etBarcodeEntry).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void salesOrder() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        Activity picker = openTile(home, 17);
        OrderEnterActivity doc = pickCustomer(picker, 0);
        scan(doc, "8690000000012");
        AppHarness.screen(doc, "order");
        doc.onOptionsItemSelected(new RoboMenuItem(R.id.docSave));
        ShadowLooper.idleMainLooper();
        System.out.println("DBG after save " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " / " + android.app.Dialog.class.getName());
        System.out.println("DBG " + row("SELECT LOGICALREF, TRCODE, CLIENTREF, NETTOTAL, FICHENO FROM ORFICHE"));
        System.out.println("DBG " + row("SELECT ORDFICHEREF, STOCKREF, AMOUNT, PRICE, TOTAL FROM ORFLINE"));
        System.out.println("DBG " + row("SELECT REFERANSNR, TABLENAME, STATUS FROM BS_TRANSFER"));
        AppHarness.screen(doc, "order2");
    }

    /** The first row of a query on the app's own database, its columns joined by '|' (null when there is none). */
    static String row(String sql, String... args) {
        try (android.database.Cursor c = BarposDatabase.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .getReadableDatabase().rawQuery(sql, args)) {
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
}
