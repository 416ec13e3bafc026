package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanterex.mobile.FastPos.CameraActivity;
import com.lanterex.mobile.FastPos.FastActivity;
import com.lanterex.mobile.FastPos.ItemSelectActivity;

import app.core.ItemRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;
import stubs.server.BackOfficeTables;

/** Point of sale: a fast sale paid through the card payment app (job 36); restaurant tables are RestaurantJobTest. */
@RunWith(RobolectricTestRunner.class)
public class PosJobsTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
        ItemRegistry.clear();
    }

    /**
     * FastActivity is entered on its own: the launcher starts it through its own MAIN / LAUNCHER entry of the manifest,
     * found here as the launcher finds it, through the package manager. Work parameter 114 of the terminal puts it in
     * restaurant mode.
     */
    @SuppressWarnings("unchecked")
    static FastActivity openFastPos(boolean restaurant) throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        if (restaurant) {
            BarposDatabase.getInstance(home).getWritableDatabase().execSQL(
                    "UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE=? WHERE MESSAGE_NUM=?", new Object[]{"EVET", 114});
        }
        PackageManager pm = home.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(home.getPackageName());
        ActivityInfo entry = null;
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            if ("Hızlı Satış".contentEquals(info.loadLabel(pm))) {
                entry = info.activityInfo;
            }
        }
        assertTrue("the launcher has no fast sale entry", entry != null);
        launcher.setComponent(new ComponentName(entry.packageName, entry.name)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FastActivity pos = Robolectric.buildActivity((Class<FastActivity>) Class.forName(entry.name), launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return pos;
    }

    @Test
    public void fastSaleScansAnItemPaysByCardAndSavesTheRetailInvoice() throws Exception {
        FastActivity pos = openFastPos(false);
        // items: the item picker, its camera scanner returns a barcode, the card is added to the basket
        pos.onOptionsItemSelected(new RoboMenuItem(R.id.idFastItems));
        Intent next = shadowOf(pos).getNextStartedActivity();
        assertEquals(ItemSelectActivity.class.getName(), next.getComponent().getClassName());
        ItemSelectActivity select = Robolectric.buildActivity(ItemSelectActivity.class, next).setup().get();
        select.onOptionsItemSelected(new RoboMenuItem(R.id.idCourseCamera));
        Intent camera = shadowOf(select).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        shadowOf(select).receiveResult(camera, 201, new Intent().putExtra("BARCODE", "8690000000012"));
        ShadowLooper.idleMainLooper();
        RecyclerView cards = select.findViewById(R.id.idCourseRV);
        cards.measure(0, 0);
        cards.layout(0, 0, 720, 1280);
        assertEquals(1, cards.getAdapter().getItemCount());
        cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.idAddOrder).performClick();
        select.onBackPressed();
        assertEquals(FastActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ItemRegistry.items.size());

        // pay: the whole total by card on the bank account picked in the payment dialog
        pos.findViewById(R.id.idCourseEnd).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog pay = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) pay.findViewById(R.id.etfastpaymentselectcash)).setText("");
        ((EditText) pay.findViewById(R.id.etfastpaymentselectcredit)).setText("185.0");
        pay.findViewById(R.id.btnfastpaymentselectcredit).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(2);
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent sale = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("pavopay.intent.action.complete.sale", sale.getAction());
        assertEquals("tr.com.overtech.overpay_pos", sale.getPackage());
        JSONObject sent = new JSONObject(sale.getStringExtra("Sale"));
        assertEquals(185.0, sent.getDouble("TotalPrice"), 0.001);
        assertEquals(2, sent.getJSONArray("PaymentInformations").getJSONObject(0).getInt("Mediator"));

        // the payment app answers through onNewIntent (FastActivity is singleTop): a refusal is shown, nothing is saved
        pos.onNewIntent(new Intent("pavopay.intent.action.complete.sale.result").putExtra("HasError", true)
                .putExtra("Message", "Kart reddedildi"));
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, ItemRegistry.items.size());
        JSONObject data = new JSONObject().put("StatusId", 3).put("SaleNumber", "S-77")
                .put("FinancialDocuments", new JSONArray().put(new JSONObject().put("InvoiceNo", "PAV0000001")
                        .put("DocumentNo", "6F1C2A4E-0000-4000-8000-0000000000AA")
                        .put("Type", new JSONObject().put("Name", "Fatura").put("Id", 1))))
                .put("AddedPayments", new JSONArray().put(new JSONObject().put("Id", 9).put("PaymentMediatorId", 2)
                        .put("PaymentAmount", 185.0).put("OnlinePayment", new JSONObject()
                                .put("AdditionalData", new JSONObject().put("CardDomainText", "VISA").toString()))));
        pos.onNewIntent(new Intent("pavopay.intent.action.complete.sale.result")
                .putExtra("HasError", false).putExtra("Data", data.toString()));
        ShadowLooper.idleMainLooper();

        BarposDatabase db = BarposDatabase.getInstance(pos);
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT I.LOGICALREF, I.CLIENTREF, I.NETTOTAL, L.STOCKREF, L.AMOUNT "
                + "FROM INVOICE I JOIN STLINE L ON L.INVOICEREF=I.LOGICALREF WHERE I.TRCODE=7 AND I.FICHENO=?", new String[]{"PAV0000001"})) {
            assertTrue("no retail invoice", c.moveToFirst());
            assertEquals(1, c.getInt(1));
            assertEquals(185.0, c.getDouble(2), 0.01);
            assertEquals(1, c.getInt(3));
        }
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT CREDIT, BANKACCREF FROM CLFICHE WHERE TRCODE=70 AND DOCODE=?",
                new String[]{"PAV0000001"})) {
            assertTrue("no card slip", c.moveToFirst());
            assertEquals(185.0, c.getDouble(0), 0.01);
            assertEquals(2, c.getInt(1));
        }
        assertEquals(0, ItemRegistry.items.size());
        // both are queued and the sync loop posts them to the server
        JSONArray posted = awaitServer("SELECT T.TABLENAME FROM BS_TERMINAL_TRANSFER T WHERE T.TABLENAME IN ('INVOICE', 'CLFICHE') "
                + "AND T.PAYLOAD LIKE '%PAV0000001%' ORDER BY T.TABLENAME", 2);
        assertEquals("CLFICHE", posted.getJSONObject(0).getString("TABLENAME"));
        assertEquals(1, BackOfficeTables.rows("SELECT 1 FROM INVOICE WHERE TRCODE=7 AND FICHENO='PAV0000001'").length());
    }

    /** Waits (real time, bounded) until the server replacement holds that many rows for the query. */
    static JSONArray awaitServer(String sql, int count) throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        JSONArray rows;
        while ((rows = BackOfficeTables.rows(sql)).length() < count) {
            assertTrue("not posted: " + sql, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(200);
        }
        return rows;
    }
}
