package com.lanterex.mobile;

import static com.lanterex.mobile.JobSteps.await;
import static com.lanterex.mobile.JobSteps.open;
import static com.lanterex.mobile.JobSteps.serverRows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 32: price check of a scanned item: price, stock, waiting orders, preparation for printing, shelf label. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeePriceJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    static String text(SeePriceActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void priceCheckShowsPriceStockAndWaitingOrdersAndSendsTheItemToPrinting() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        JobSteps.tile(home, 51);
        SeePriceActivity price = open(home, SeePriceActivity.class);

        ((EditText) price.findViewById(R.id.etSeePriceSearch)).setText("8690000000012");
        price.findViewById(R.id.btnSeePriceSearch).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("STK001 Çay 1 kg", text(price, R.id.tvSeePriceName));
        await("stock and waiting orders were not shown", () -> !text(price, R.id.tvStock).isEmpty()
                && !text(price, R.id.tvBekleyenToplamSatisSiparis).isEmpty());
        assertEquals(110.0, Double.parseDouble(text(price, R.id.tvStock).replace(',', '.')), 0.001);
        assertEquals(3.0, Double.parseDouble(text(price, R.id.tvBekleyenToplamSatisSiparis).replace(',', '.')), 0.001);
        assertEquals(185.0, price.priceInfo.price, 0.001);

        price.findViewById(R.id.btnPreparePrint).performClick();
        await("the item was not sent to printing", () -> {
            try {
                return serverRows("SELECT STOCKREF FROM SRV_PRINTQUEUE").length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(1, serverRows("SELECT STOCKREF FROM SRV_PRINTQUEUE").getJSONObject(0).getInt("STOCKREF"));

        price.findViewById(R.id.btnPrintLabel).performClick();
        Intent label = shadowOf(price).getNextStartedActivity();
        assertEquals(com.lanterex.mobile.thermalprinter.EscPosPrint.class.getName(), label.getComponent().getClassName());
        assertEquals("BARCODEPRINT", label.getStringExtra("table"));
        assertEquals("8690000000012", label.getStringExtra("barcode"));
        assertEquals(185.0, label.getDoubleExtra("price", 0), 0.001);
    }
}
