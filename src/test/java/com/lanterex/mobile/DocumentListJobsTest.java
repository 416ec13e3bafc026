package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import app.core.ItemRow;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;

/**
 * Job 22: the document list: reopen, send a held document, delete a held document with its balance and stock
 * reversal, start a new document.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentListJobsTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    /**
     * A wholesale invoice (TRCODE 8) of today held for manual sending, as OrderEnter leaves it (text columns
     * '' as its save binds them): header, its despatch slip, one
     * item line (2 pieces out of warehouse 0), its BS_TRANSFER row (-1) and its booking on the customer's
     * balance and the item's stock.
     */
    static void heldInvoice(BarposDatabase db, int ref, String ficheNo, int client) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 00:00:00";
        db.getWritableDatabase().execSQL("INSERT INTO INVOICE (LOGICALREF, TRCODE, FICHENO, DOCODE, DATE_, TIME_, CLIENTREF, SOURCEINDEX, BRANCH, "
                + "GENEXP1, GENEXP2, GENEXP3, GENEXP4, GENEXP5, SPECODE, CYPHCODE, GROSSTOTAL, TOTALDISCOUNTS, TOTALVAT, NETTOTAL, EINVOICE, CANCELLED) "
                + "VALUES (?, 8, ?, '', ?, 0, ?, 0, 0, '', '', '', '', '', '', '', 100, 0, 10, 110, 0, 0)", new Object[]{ref, ficheNo, today, client});
        db.getWritableDatabase().execSQL("INSERT INTO STLINE (INVOICEREF, STFICHEREF, CLIENTREF, STOCKREF, LINETYPE, GLOBTRANS, TRCODE, IOCODE, "
                + "DATE_, INVOICELNNO, SOURCEINDEX, AMOUNT, PRICE, TOTAL, VAT, UOMREF, USREF, UINFO1, UINFO2, PARENTLNREF) "
                + "VALUES (?, ?, ?, 1, 0, 0, 8, 4, ?, 1, 0, 2, 50, 100, 10, 5, 5, 1, 1, 0)", new Object[]{ref, ref, client, today});
        db.getWritableDatabase().execSQL("INSERT INTO STFICHE (LOGICALREF, TRCODE, IOCODE, FICHENO, DATE_, CLIENTREF, SOURCEINDEX, INVOICEREF, "
                + "GENEXP1, GENEXP2, SPECODE, CYPHCODE, NETTOTAL, BILLED, CANCELLED, EINVOICE) VALUES (?, 8, 4, ?, ?, ?, 0, ?, '', '', '', '', 110, 1, 0, 0)",
                new Object[]{ref, ficheNo, today, client, ref});
        db.addTransfer(ref, "INVOICE", -1);
        db.getWritableDatabase().execSQL("UPDATE GNTOTCL SET DEBIT=DEBIT+110 WHERE CARDREF=? AND TOTTYP=1", new Object[]{client});
        db.getWritableDatabase().execSQL("UPDATE GNTOTST SET ONHAND=ONHAND-2 WHERE STOCKREF=1 AND INVENNO IN (-1, 0)");
    }

    static double value(BarposDatabase db, String sql) {
        try (android.database.Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getDouble(0) : Double.NaN;
        }
    }

    /** Opens the row's menu icon and picks the entry with this title. */
    static void rowMenu(OrdersActivity orders, int position, String title) {
        ListView list = orders.listView;
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        list.getChildAt(position).findViewById(R.id.ivMenu).performClick();
        orders.onContextItemSelected(new RoboMenuItem().setTitle(title));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void job22ListReopenSendAndDeleteWithReversal() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        BarposDatabase db = BarposDatabase.getInstance(home);
        // the terminal sends by hand (work parameter 21)
        db.getWritableDatabase().execSQL("UPDATE BS_TERMINAL_WORKINFO SET WORKVALUE='MANUEL', WORKVALUE2='MANUEL', WORKVALUE3='MANUEL' WHERE MESSAGE_NUM=21");
        double debit = value(db, "SELECT DEBIT FROM GNTOTCL WHERE CARDREF=3 AND TOTTYP=1");
        double onHand = value(db, "SELECT ONHAND FROM GNTOTST WHERE STOCKREF=1 AND INVENNO=-1");
        heldInvoice(db, 901, "F000901", 2);
        heldInvoice(db, 902, "F000902", 3);

        // home "Belgeler", "Faturalar", "Listele"
        home.findViewById(R.id.tvDocument).performClick();
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ((Spinner) orders.findViewById(R.id.spListTypeFromGlobal)).setSelection(4);
        ShadowLooper.idleMainLooper();
        orders.findViewById(R.id.btListingFromGlobal).performClick();
        assertEquals(2, orders.adapter.getCount());

        // a tapped row reopens the document for editing
        int first = orders.adapter.getItem(0).logicalRef == 901 ? 0 : 1;
        orders.listView.performItemClick(null, first, first);
        Intent edit = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderEnterActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(901, edit.getIntExtra("FicheReference", 0));
        assertEquals("INVOICE", edit.getStringExtra("DOC"));
        assertTrue(edit.getBooleanExtra("Change", false));

        // "Sil" on the other one (before totals come back from the server), confirmed: it goes with its lines
        // and queue row, and its balance and stock booking is reversed
        rowMenu(orders, 1 - first, "Sil");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Fiş silinecek ?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, (int) value(db, "SELECT COUNT(*) FROM INVOICE WHERE LOGICALREF=902"));
        assertEquals(0, (int) value(db, "SELECT COUNT(*) FROM STLINE WHERE INVOICEREF=902"));
        assertNull(db.getTransferStatus(902, "INVOICE"));
        assertEquals(debit, value(db, "SELECT DEBIT FROM GNTOTCL WHERE CARDREF=3 AND TOTTYP=1"), 0.001);
        // the invoice still held keeps its 2 pieces out
        assertEquals(onHand - 2, value(db, "SELECT ONHAND FROM GNTOTST WHERE STOCKREF=1 AND INVENNO=-1"), 0.001);
        assertEquals(1, orders.adapter.getCount());

        // "İlet" queues the remaining held invoice; the sync loop posts it to the server
        rowMenu(orders, 0, "İlet");
        long end = System.currentTimeMillis() + 60_000;
        while (db.getTransferStatus(901, "INVOICE") != 3) {
            assertTrue("invoice not sent: " + db.getTransferStatus(901, "INVOICE"), System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        assertEquals(1, CustomerJobsTest.serverRows("SELECT FICHENO FROM LG_001_01_INVOICE WHERE FICHENO='F000901'").length());
        // a sent document is not deleted
        rowMenu(orders, 0, "Sil");
        assertEquals("İletilmiş veya iletilmek üzere olan fişler silinemez!. ", ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) value(db, "SELECT COUNT(*) FROM INVOICE WHERE LOGICALREF=901"));

        // "İşlemler" starts a new document: "Satış ve Dağıtım", "Satış Sipariş" opens the customer picker
        shadowOf(orders).clickMenuItem(R.id.IdMenu);
        tapCell("Satış ve Dağıtım");
        tapCell("Satış Sipariş");
        Intent picker = shadowOf(orders).getNextStartedActivity();
        assertEquals(CustomersActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(17, picker.getIntExtra("menuId", 0));
    }

    /** Taps the cell with this label in the latest GridDialog. */
    static void tapCell(String label) {
        GridView grid = (GridView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ItemRow) grid.getAdapter().getItem(i)).explain.equals(label)) {
                grid.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }
}
