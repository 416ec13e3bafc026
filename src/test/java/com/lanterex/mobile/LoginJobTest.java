package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.core.SerializeStore;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;

/** Job 3: salesman login with schema upgrade, and the offer to reopen or delete auto-saved documents. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void wrongPasswordIsRefusedThenLoginUpgradesAndOffersUnfinishedDocuments() throws Exception {
        AppHarness.pointAtServer();
        AppHarness.awaitDatabase();
        // a terminal database from before the column, and two documents left unfinished
        JobSupport.db().execSql("ALTER TABLE ORFLINE DROP COLUMN SPECODE2");
        String dir = SerializeStore.getInstance().directory;
        new File(dir).mkdirs();
        File order = new File(dir, "ORFICHE_1_2_null_1.ser");
        File invoice = new File(dir, "INVOICE_8_3_null_2.ser");
        File transfer = new File(dir, "STFICHE_25_0_null_3.ser");
        assertTrue(order.createNewFile() && invoice.createNewFile() && transfer.createNewFile());

        HomeActivity home = AppHarness.launchHome();
        // no administrator password is set on this device
        AppHarness.login("ADMIN", "ADMIN_PASSWORD");
        assertEquals("Sat\u0131c\u0131 ge\u00e7ersiz", ShadowToast.getTextOfLatestToast());
        AppHarness.login("SATIS1", "4321");
        assertEquals("Sat\u0131c\u0131 ge\u00e7ersiz", ShadowToast.getTextOfLatestToast());
        assertEquals(0, HomeActivity.currentSalesman.logicalRef);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        // no session: a tile asks for the login again and opens nothing
        refused.findViewById(R.id.btnCancel).performClick();
        MenuGridJobTest.tap((GridView) home.findViewById(R.id.gridview), "Fiyat G\u00f6r");
        assertTrue(ShadowDialog.getLatestDialog() != refused && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        AppHarness.login("SATIS1", "1234");
        assertEquals(1, HomeActivity.currentSalesman.logicalRef);
        assertTrue(JobSupport.db().columnExists("ORFLINE", "SPECODE2"));
        assertEquals("0", JobSupport.local("SELECT FULLGET FROM BS_DEFINITION"));

        AlertDialog documents = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yar\u0131m Kalm\u0131\u015f Belgeler!", shadowOf(documents).getTitle().toString());
        ViewGroup scroll = (ViewGroup) ((ViewGroup) documents.findViewById(android.R.id.custom)).getChildAt(0);
        TableLayout rows = (TableLayout) ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        assertEquals(" AMBAR TRANSFER -----> ", ((TextView) row(rows, "STFICHE").getChildAt(0)).getText().toString());
        row(rows, "INVOICE").getChildAt(2).performClick();
        assertFalse(invoice.exists());
        row(rows, "ORFICHE").getChildAt(1).performClick();
        Intent reopen = shadowOf(home).getNextStartedActivity();
        assertEquals(OrderEnterActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals("ORFICHE", reopen.getStringExtra("DOC"));
        assertEquals(2, reopen.getIntExtra("clcard_logicalref", 0));
        assertEquals(order.getName(), reopen.getStringExtra("SerializeFileName"));
    }

    /** The dialog row of the file whose name starts with doc (its hidden last cell). */
    static TableRow row(TableLayout rows, String doc) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TableRow row = (TableRow) rows.getChildAt(i);
            if (((TextView) row.getChildAt(3)).getText().toString().startsWith(doc)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + doc);
    }
}
