package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanterex.mobile.FastPos.FastActivity;

import app.core.ItemRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;
import stubs.server.BackOfficeTables;

/** Restaurant tables (job 37): the fast sale screen in restaurant mode, salons and desks on the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
        ItemRegistry.clear();
    }

    @Test
    public void restaurantDeskOrderGoesToTheKitchenAndClosesWhenPaid() throws Exception {
        FastActivity pos = PosJobsTest.openFastPos(true);
        // another terminal holds desk 2 at first
        BackOfficeTables.update("UPDATE SRV_DESK SET LOCKED=1 WHERE ID=2");
        pos.findViewById(R.id.idCourseSalonSelect).performClick();
        pickDesk(pos, 1, true);
        // desk 2's open order (three lines, two of simit one paid) is on the screen; a coffee is added by barcode
        assertEquals(3, ItemRegistry.items.size());
        ((SearchView) shadowOf(pos).getOptionsMenu().findItem(R.id.idFastSearch).getActionView())
                .setQuery("8690000000029", true);
        pos.findViewById(R.id.idCourseOrderPrinted).performClick();
        JSONArray kitchen = PosJobsTest.awaitServer("SELECT D.PRODUCTID FROM SRV_ORDERDETAIL D JOIN SRV_ORDER O ON O.ID=D.ORDERID "
                + "WHERE O.DESKID=2 AND O.STATUS=0 ORDER BY D.ID", 4);
        assertEquals(2, kitchen.getJSONObject(3).getInt("PRODUCTID"));

        // sent: the salons open again; the desk is picked, its four lines paid in cash, the order closes
        pickDesk(pos, 1, false);
        assertEquals(4, ItemRegistry.items.size());
        // a share of the bill confirmed without a network books nothing, and the lines keep their amounts
        pos.onOptionsItemSelected(new RoboMenuItem(R.id.idFastCurrentParcaliOdeme));
        AlertDialog split = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView shares = split.findViewById(R.id.listView);
        shadowOf(shares).populateItems();
        shares.getChildAt(0).findViewById(R.id.btnPlus).performClick();
        ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        split.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(network).setActiveNetworkInfo(online);
        assertEquals("\u0130nternet ba\u011flant\u0131s\u0131 yok. L\u00fctfen kontrol edin.", ShadowToast.getTextOfLatestToast());
        assertEquals(2.0, ItemRegistry.items.get(0).amount, 0);
        split.dismiss();
        pos.findViewById(R.id.idCourseEnd).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog pay = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        pay.findViewById(R.id.btnfastpaymentselectcash).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        pay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent sale = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("pavopay.intent.action.complete.sale", sale.getAction());
        double total = new JSONObject(sale.getStringExtra("Sale")).getDouble("TotalPrice");
        assertEquals(2 * 7.5 + 2 * 15 + 400 + 65, total, 0.001);
        JSONObject data = new JSONObject().put("StatusId", 3).put("SaleNumber", "S-78")
                .put("FinancialDocuments", new JSONArray().put(new JSONObject().put("InvoiceNo", "PAV0000002")
                        .put("DocumentNo", "6F1C2A4E-0000-4000-8000-0000000000AB")
                        .put("Type", new JSONObject().put("Name", "Fatura").put("Id", 1))))
                .put("AddedPayments", new JSONArray().put(new JSONObject().put("Id", 10).put("PaymentMediatorId", 1)
                        .put("PaymentAmount", total).put("CashPayment", new JSONObject())));
        pos.onNewIntent(new Intent("pavopay.intent.action.complete.sale.result").putExtra("Data", data.toString()));
        PosJobsTest.awaitServer("SELECT ID FROM SRV_ORDER WHERE DESKID=2 AND STATUS=1", 1);
        assertEquals(0, BackOfficeTables.rows("SELECT ID FROM SRV_DESK WHERE LOCKED=1").length());
    }

    /** The salons and desks come from the server, a desk is tapped (locked) and handed back. */
    private static void pickDesk(FastActivity pos, int desk, boolean heldElsewhere) throws Exception {
        ShadowActivity.IntentForResult open = null;
        for (long end = System.currentTimeMillis() + 20_000; open == null; Thread.sleep(100)) {
            assertTrue("the salons did not open", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            open = shadowOf(pos).getNextStartedActivityForResult();
        }
        assertEquals(100, open.requestCode);
        ActivityController<SalonsActivity> salons =
                Robolectric.buildActivity(SalonsActivity.class, open.intent).setup();
        RecyclerView desks = salons.get().findViewById(R.id.rvDesks);
        desks.measure(0, 0);
        desks.layout(0, 0, 720, 1280);
        desks.findViewHolderForAdapterPosition(desk).itemView.performClick();
        if (heldElsewhere) {
            for (long end = System.currentTimeMillis() + 20_000; !"Masa kullanımda".equals(ShadowToast.getTextOfLatestToast()); Thread.sleep(100)) {
                assertTrue("the lock was not refused", System.currentTimeMillis() < end);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(!salons.get().isFinishing());
            BackOfficeTables.update("UPDATE SRV_DESK SET LOCKED=0 WHERE ID=?", desk + 1);
            desks.findViewHolderForAdapterPosition(desk).itemView.performClick();
        }
        for (long end = System.currentTimeMillis() + 20_000; !salons.get().isFinishing(); Thread.sleep(100)) {
            assertTrue("the desk was not locked", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, BackOfficeTables.rows("SELECT 1 FROM SRV_DESK WHERE ID=? AND LOCKED=1", desk + 1).length());
        shadowOf(pos).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(salons.get()).getResultIntent());
        for (long end = System.currentTimeMillis() + 20_000; pos.saleState.deskId == 0; Thread.sleep(100)) {
            assertTrue("the desk's order was not loaded", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }
}
