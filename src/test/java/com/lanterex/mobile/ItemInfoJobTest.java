package com.lanterex.mobile;

import static com.lanterex.mobile.JobSteps.await;
import static com.lanterex.mobile.JobSteps.open;
import static com.lanterex.mobile.JobSteps.serverRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 31: an item card kept up on the server from the terminal: a new barcode, a new sales price and a unit conversion. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ItemInfoJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void itemCardGetsANewBarcodeAndPriceOnTheServer() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        JobSteps.tile(home, 51);
        SeePriceActivity price = open(home, SeePriceActivity.class);
        ((EditText) price.findViewById(R.id.etSeePriceSearch)).setText("STK002");
        price.findViewById(R.id.btnSeePriceSearch).performClick();
        ShadowLooper.idleMainLooper();
        price.findViewById(R.id.btnItemInfo).performClick();
        ItemInfoActivity info = open(price, ItemInfoActivity.class);
        TextView message = info.findViewById(R.id.tvBarcodeMessage);

        ((EditText) info.findViewById(R.id.etBarcodeForQuery)).setText("8690000000999");
        info.findViewById(R.id.btnBarcodeeAdd).performClick();
        await("the barcode was not added", () -> message.getText().length() > 0);
        assertEquals("Barkod Eklendi", message.getText().toString());
        assertEquals(2, serverRows("SELECT ITEMREF FROM UNITBARCODE WHERE BARCODE='8690000000999'").getJSONObject(0).getInt("ITEMREF"));

        // a lone decimal point is refused with a message
        ((EditText) info.findViewById(R.id.etBarcodeForQPrice)).setText(".");
        info.findViewById(R.id.btnPriceUpdate).performClick();
        assertEquals("Geçersiz Satış Fiyatı", message.getText().toString());

        message.setText("");
        ((EditText) info.findViewById(R.id.etBarcodeForQPrice)).setText("69.9");
        info.findViewById(R.id.btnPriceUpdate).performClick();
        await("the price was not updated", () -> message.getText().length() > 0);
        assertEquals("Güncellendi", message.getText().toString());
        assertEquals(69.9, serverRows("SELECT PRICE FROM PRCLIST WHERE CARDREF=2 AND PTYPE=2").getJSONObject(0).getDouble("PRICE"), 0.001);

        // the selected unit's conversion, with its button shown for an existing item
        message.setText("");
        assertTrue(info.findViewById(R.id.btnUnitUpdate).isShown());
        ((EditText) info.findViewById(R.id.etConvfact1)).setText("6");
        info.findViewById(R.id.btnUnitUpdate).performClick();
        await("the unit was not updated", () -> message.getText().length() > 0);
        assertEquals("Güncellendi", message.getText().toString());
        assertEquals(6.0, serverRows("SELECT CONVFACT1 FROM ITMUNITA WHERE ITEMREF=2 AND UNITLINEREF=" + info.uomRef)
                .getJSONObject(0).getDouble("CONVFACT1"), 0.001);
    }
}
