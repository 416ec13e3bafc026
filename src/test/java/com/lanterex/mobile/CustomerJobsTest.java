package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 10: find a customer and start a document; the helpers the other customer jobs (11, 12) share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomerJobsTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    /** Home "Müşteriler" opens the customer list; the started screen is built as Android would. */
    static CustomersActivity openCustomers(HomeActivity home) {
        home.findViewById(R.id.tvCustomer).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CustomersActivity.class.getName(), next.getComponent().getClassName());
        CustomersActivity customers = Robolectric.buildActivity(CustomersActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return customers;
    }

    static View row(CustomersActivity customers, String name) {
        ListView list = customers.listView;
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.Definition_);
            if (title != null && title.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void job10FindACustomerAndStartAnOrder() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        CustomersActivity customers = openCustomers(home);
        assertEquals(5, customers.adapter.getCount());
        // balance from GNTOTCL: 12500 debit - 4000 credit
        String balance = ((TextView) row(customers, "Yıldız Market Ltd. Şti.").findViewById(R.id.tvBakiye)).getText().toString();
        assertTrue(balance, balance.contains("8.500") && balance.endsWith("(B)"));

        Menu menu = shadowOf(customers).getOptionsMenu();
        ((SearchView) menu.findItem(R.id.ara).getActionView()).setQuery("Güneş", false);
        assertEquals(2, customers.adapter.getCount());

        // the row's menu icon, then "Satış Sipariş" (menu 17)
        View row = row(customers, "Güneş Gıda A.Ş.");
        row.findViewById(R.id.ivReportRectan).performClick();
        customers.onContextItemSelected(new RoboMenuItem(17));
        Intent order = shadowOf(customers).getNextStartedActivity();
        assertEquals(OrderEnterActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(3, order.getIntExtra("clcard_logicalref", 0));
        assertEquals("ORFICHE", order.getStringExtra("DOC"));
        assertEquals(1, order.getShortExtra("Trcode", (short) 0));
    }

    /** Waits (real time, bounded) for a background answer, running the main looper meanwhile. */
    static void await(String what, java.util.function.BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    /** Rows of a SELECT the server replacement answers over its getjsonresult. */
    static org.json.JSONArray serverRows(String sql) throws Exception {
        java.net.URL url = new java.net.URL("http://127.0.0.1:" + AppHarness.port + "/mobile/getjsonresult?progrestype=QUERY&extraQuery="
                + java.net.URLEncoder.encode(sql, "UTF-8"));
        try (java.io.InputStream in = url.openStream()) {
            return new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("Data");
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
