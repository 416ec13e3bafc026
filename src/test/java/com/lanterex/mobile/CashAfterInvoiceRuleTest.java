package com.lanterex.mobile;

import static com.lanterex.mobile.CollectionSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;

/**
 * Job 23 after an invoice: the cash screen as a saved invoice with payment type "Nakit" opens it
 * (OrderEnterActivity's extras) takes the invoice total, locks it under risk control and cannot be
 * left with Back until the payment is saved.
 */
@RunWith(RobolectricTestRunner.class)
public class CashAfterInvoiceRuleTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void invoiceTotalIsCollectedAndTheScreenCannotBeLeftUnpaid() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        Intent fromInvoice = new Intent(home, CashActivity.class).putExtra("clcard_logicalref", 3).putExtra("DOC", "KSLINES")
                .putExtra("faturadanTutar", Double.valueOf(698.5)).putExtra("callId", 42).putExtra("riskKontrolSistem", true)
                .putExtra("callTableName", "INVOICE").putExtra("Trcode", Short.valueOf((short) 11));
        ActivityController<CashActivity> screen = Robolectric.buildActivity(CashActivity.class, fromInvoice).setup();
        CashActivity cash = screen.get();
        EditText amount = cash.findViewById(R.id.edTutar);
        assertEquals("698.5", amount.getText().toString());
        assertFalse(amount.isEnabled());

        cash.onBackPressed();
        assertEquals("Ödeme İşlemini tamamlayınız !!!!", ShadowToast.getTextOfLatestToast());
        assertFalse(cash.isFinishing());
        shadowOf(cash).clickMenuItem(R.id.cashSave);
        closed(screen);
        JSONObject line = local("SELECT K.AMOUNT, C.CLIENTREF FROM KSLINES K JOIN CLFLINE C ON C.SOURCEFREF=K.LOGICALREF");
        assertEquals(698.5, line.getDouble("AMOUNT"), 0.001);
        assertEquals(3, line.getInt("CLIENTREF"));
    }
}
