package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 34, offline branch: a built-in report on the terminal's own tables with its filter dialog. (PDF output needs
 * PdfDocument, which Robolectric does not run: "document is closed!".) */
@RunWith(RobolectricTestRunner.class)
public class OfflineReportTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void offlineStockReportFilteredByWarehouse() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        home.findViewById(R.id.tvReport).performClick();
        Sorgulama reports = ReportJobsTest.open(home, Sorgulama.class);
        ((Spinner) reports.findViewById(R.id.spRaporTipi)).setSelection(1);
        ShadowLooper.idleMainLooper();
        reports.findViewById(R.id.bKisaYollar).performClick();
        ReportJobsTest.pick("Stok Durum Raporu");
        reports.findViewById(R.id.bFiltre).performClick();
        AlertDialog filters = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) reports.llFiltreler.findViewById(6)).setText("0");
        filters.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        reports.findViewById(R.id.bSorgula).performClick();
        TableLayout table = reports.findViewById(R.id.tlSonuc);
        assertTrue("rows: " + table.getChildCount(), table.getChildCount() > 1);
        TableRow first = (TableRow) table.getChildAt(1);
        assertEquals("STK001 ", ((TextView) first.getChildAt(1)).getText().toString());
    }
}
