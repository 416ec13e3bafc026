package com.lanterex.mobile;

import static com.lanterex.mobile.CustomerJobsTest.await;
import static com.lanterex.mobile.CustomerJobsTest.openCustomers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.BackOfficeServer;

/** Job 11: the customer account card, opened by tapping a customer in the list. */
@RunWith(RobolectricTestRunner.class)
public class CustomerCardJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void job11CustomerCardListsInvoicesAndTheirLines() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        CustomersActivity customers = openCustomers(home);
        View row = CustomerJobsTest.row(customers, "Güneş Gıda A.Ş.");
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

}
