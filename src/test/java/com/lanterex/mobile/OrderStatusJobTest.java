package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 35: online order status, and a PATRON approving a proposal order on the server. */
@RunWith(RobolectricTestRunner.class)
public class OrderStatusJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void patronApprovesAProposalOrderOnTheServer() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("PATRON", "4321");
        home.findViewById(R.id.tvOnlineDocument).performClick();
        OrderStatusActivity status = ReportJobsTest.open(home, OrderStatusActivity.class);
        ((Spinner) status.findViewById(R.id.spListTypeFromGlobal)).setSelection(3);
        ShadowLooper.idleMainLooper();
        status.dateText.setText("01/01/2020");
        status.queryButton.performClick();
        ReportJobsTest.await("proposal orders", () -> status.listView != null && status.listView.getAdapter().getCount() == 1);
        OrderStatusActivity.OrderHead order = (OrderStatusActivity.OrderHead) status.listView.getAdapter().getItem(0);
        assertEquals("SS000011", order.ficheNo);
        View row = status.listView.getAdapter().getView(0, null, status.listView);
        // the order's lines, ordered against shipped, from the server
        row.findViewById(R.id.tvDocButtonView).performClick();
        ReportJobsTest.await("order lines", () -> status.orderLines.size() > 0 && ShadowDialog.getLatestDialog().isShowing());
        android.widget.ListView lines = ShadowDialog.getLatestDialog().findViewById(R.id.lvOrderRows);
        assertEquals(status.orderLines.size(), lines.getAdapter().getCount());
        assertEquals(0.0, status.orderLines.get(0).shippedAmount, 0.001);
        ShadowDialog.getLatestDialog().findViewById(R.id.btndialog).performClick();
        View approve = row.findViewById(R.id.tvDocButton);
        assertEquals(View.VISIBLE, approve.getVisibility());
        approve.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ReportJobsTest.await("order approved on the server",
                () -> "4".equals(ReportJobsTest.serverValueOrNull("SELECT STATUS FROM ORFICHE WHERE LOGICALREF=11")));
    }
}
