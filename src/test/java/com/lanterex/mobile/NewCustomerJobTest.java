package com.lanterex.mobile;

import static com.lanterex.mobile.CustomerJobsTest.await;
import static com.lanterex.mobile.CustomerJobsTest.openCustomers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;
import stubs.server.BackOfficeTables;

/** Job 12: a new customer card with the tax-number check, saved locally and sent by the sync loop; it then carries a sales order. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class NewCustomerJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void job12NewCustomerCardWithTaxIdCheckIsSavedAndSent() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        CustomersActivity customers = openCustomers(home);
        shadowOf(customers).clickMenuItem(R.id.addNewCustomer);
        Intent next = shadowOf(customers).getNextStartedActivity();
        assertEquals(NewClientActivity.class.getName(), next.getComponent().getClassName());
        NewClientActivity form = Robolectric.buildActivity(NewClientActivity.class, next).setup().get();

        CustomerJobsTest.type(form, R.id.etNewDefinition, "Çınar Bakkal");
        // a tax number needs 10 digits
        CustomerJobsTest.type(form, R.id.etNewTaxNr, "444444444");
        form.findViewById(R.id.btnNewClientSave).performClick();
        assertEquals("Vergi No 10 haneli olmalı!", ((EditText) form.findViewById(R.id.etNewTaxNr)).getError().toString());
        assertFalse(form.isFinishing());
        CustomerJobsTest.type(form, R.id.etNewTaxNr, "4444444444");
        CustomerJobsTest.type(form, R.id.etNewTaxOffice, "ÇANKAYA");
        CustomerJobsTest.type(form, R.id.etNewCity, "ANKARA");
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
        // the salesman's customer list (only his own customers) shows the new card
        assertTrue(customers.queryCustomers("", "").stream().anyMatch(c -> c.logicalRef == ref));

        // the sync loop sends the queued card to the server
        DocumentSteps.await("card not sent", () -> db.getTransferStatus(ref, "CLCARD") == 3);
        org.json.JSONArray stored = CustomerJobsTest.serverRows("SELECT DEFINITION_, ACCEPTEINV FROM LG_001_CLCARD WHERE TAXNR='4444444444'");
        assertEquals(1, stored.length());
        assertEquals("Çınar Bakkal", stored.getJSONObject(0).getString("DEFINITION_"));

        // the new card carries a sales order through saving and sending
        OrderEnterActivity doc = DocumentSteps.pickCustomer(DocumentSteps.openTile(home, 17), ref);
        DocumentSteps.scan(doc, "8690000000012");
        DocumentSteps.save(doc);
        String order = DocumentSteps.row("SELECT LOGICALREF FROM ORFICHE WHERE TRCODE=1 AND CLIENTREF=?", String.valueOf(ref));
        DocumentSteps.await("the order is sent", () -> "3".equals(DocumentSteps.row("SELECT STATUS FROM BS_TRANSFER WHERE REFERANSNR=? AND TABLENAME='ORFICHE'", order)));
        assertEquals("[{\"CLIENTREF\":" + ref + ",\"NETTOTAL\":185}]", BackOfficeTables.rows("SELECT o.CLIENTREF, o.NETTOTAL FROM BS_TERMINAL_TRANSFER t "
                + "JOIN ORFICHE o ON o.LOGICALREF=t.SERVERREF WHERE t.TABLENAME='ORFICHE' AND t.SRC_LOGICALREF=?", Integer.valueOf(order)).toString());
    }
}
