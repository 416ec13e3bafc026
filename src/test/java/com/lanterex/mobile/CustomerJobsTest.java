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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;

/** Jobs 10-12: find a customer and start a document, the customer account card, a new customer card. */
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

    @Test
    public void job11CustomerCardListsInvoicesAndTheirLines() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        CustomersActivity customers = openCustomers(home);
        View row = row(customers, "Güneş Gıda A.Ş.");
        customers.listView.performItemClick(row, customers.listView.getPositionForView(row), 0);
        Intent next = shadowOf(customers).getNextStartedActivity();
        assertEquals(CustomerInfoActivity.class.getName(), next.getComponent().getClassName());
        CustomerInfoActivity card = Robolectric.buildActivity(CustomerInfoActivity.class, next).setup().get();
        assertEquals("Güneş Gıda A.Ş.", ((TextView) card.findViewById(R.id.tvCustomerInfoName)).getText().toString());

        // "Faturalar": the customer's invoices from the server
        card.findViewById(R.id.btnCustomerInfoList).performClick();
        TableLayout table = card.findViewById(R.id.tlCustomerInfo);
        await("invoices listed", () -> table.getChildCount() > 1);
        assertEquals(2, table.getChildCount());
        TableRow invoice = (TableRow) table.getChildAt(1);
        assertEquals("ABC2025000000000", ((TextView) invoice.getChildAt(1)).getText().toString().trim());

        // a tapped invoice shows its lines
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        invoice.performClick();
        await("lines shown", () -> ShadowDialog.getLatestDialog() != before
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        android.database.Cursor lines = card.database.queryWritable("SELECT CODE FROM TEMP_EXAMINATION", null);
        assertEquals(2, lines.getCount());
        lines.close();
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

    @Test
    public void job12NewCustomerCardWithTaxIdCheckIsSavedAndSent() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        CustomersActivity customers = openCustomers(home);
        shadowOf(customers).clickMenuItem(R.id.addNewCustomer);
        Intent next = shadowOf(customers).getNextStartedActivity();
        assertEquals(NewClientActivity.class.getName(), next.getComponent().getClassName());
        NewClientActivity form = Robolectric.buildActivity(NewClientActivity.class, next).setup().get();

        type(form, R.id.etNewDefinition, "Çınar Bakkal");
        type(form, R.id.etNewTaxNr, "4444444444");
        type(form, R.id.etNewTaxOffice, "ÇANKAYA");
        type(form, R.id.etNewCity, "ANKARA");
        // "Sorgula": the tax number is an e-invoice user
        form.findViewById(R.id.btnNewClientQuery).performClick();
        await("tax number looked up", () -> form.clientId == 1);
        assertEquals("E-Fatura Müşterisi", ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.btnNewClientSave).performClick();
        await("card saved", form::isFinishing);
        BarposDatabase db = BarposDatabase.getInstance(form);
        int ref = db.queryInt("CLCARD", "LOGICALREF", "TAXNR=?", new String[]{"4444444444"});
        assertEquals("urn:mail:defaultpk@cinarbakkal.com.tr", db.queryString("CLCARD", "POSTLABELCODE", "LOGICALREF=?", new String[]{String.valueOf(ref)}));
        assertEquals(1, (int) db.queryInt("CLCARD", "ACCEPTEINV", "LOGICALREF=?", new String[]{String.valueOf(ref)}));

        // the sync loop sends the queued card to the server
        long end = System.currentTimeMillis() + 60_000;
        while (db.getTransferStatus(ref, "CLCARD") != 3) {
            assertTrue("card not sent", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        org.json.JSONArray stored = serverRows("SELECT DEFINITION_, ACCEPTEINV FROM LG_001_CLCARD WHERE TAXNR='4444444444'");
        assertEquals(1, stored.length());
        assertEquals("Çınar Bakkal", stored.getJSONObject(0).getString("DEFINITION_"));
    }
}
