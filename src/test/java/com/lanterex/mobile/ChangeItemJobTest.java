package com.lanterex.mobile;

import static com.lanterex.mobile.JobSteps.enter;
import static com.lanterex.mobile.JobSteps.open;
import static com.lanterex.mobile.JobSteps.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.BackOfficeServer;

/** Job 30: a product exchange saves the given items as a sales despatch and the taken back ones as a return. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class ChangeItemJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void exchangeSavesASalesDespatchAndAReturnAndPrintsTheDifference() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertEquals("Ürün Değişim", menu.findItem(R.id.ChangeItem).getTitle().toString());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.ChangeItem));
        ChangeItemActivity change = open(home, ChangeItemActivity.class);

        change.findViewById(R.id.etChangeClientName).performClick();
        Intent picker = shadowOf(change).getNextStartedActivity();
        assertEquals(CustomersActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(change).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("clcard_logicalref", 3).putExtra("clcard_definition_", "Güneş Gıda A.Ş."));
        // two of item 1 given at the price found, one of item 2 taken back
        enter(change.barcodeEntry, "8690000000012");
        assertEquals("185.0", ((EditText) change.findViewById(R.id.etChangePrice)).getText().toString());
        ((EditText) change.findViewById(R.id.etChangeAmount)).setText("2");
        change.findViewById(R.id.btnOut).performClick();
        enter(change.barcodeEntry, "8690000000029");
        ((EditText) change.findViewById(R.id.etChangeAmount)).setText("1");
        change.findViewById(R.id.btnIn).performClick();
        ShadowLooper.idleMainLooper();
        change.onOptionsItemSelected(new RoboMenuItem(R.id.changeSave));

        assertTrue(change.isFinishing());
        try (Cursor c = query("SELECT F.TRCODE, F.CLIENTREF, L.STOCKREF, L.AMOUNT, L.PRICE FROM BS_TRANSFER T JOIN STFICHE F "
                + "ON F.LOGICALREF=T.REFERANSNR JOIN STLINE L ON L.STFICHEREF=F.LOGICALREF WHERE T.TABLENAME='STFICHE' ORDER BY F.TRCODE")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals(3, c.getInt(0));
            assertEquals(3, c.getInt(1));
            assertEquals(2, c.getInt(2));
            c.moveToNext();
            assertEquals(8, c.getInt(0));
            assertEquals(1, c.getInt(2));
            assertEquals(2.0, c.getDouble(3), 0.001);
            assertEquals(185.0, c.getDouble(4), 0.001);
        }
        // the difference report goes to the printer screen
        try (Cursor c = query("SELECT SATIS_TOPLAM, IADE_TOPLAM, CAR_VERGIDAIRE, CAR_VERGINO FROM ITEMSCHANGEHEAD")) {
            assertTrue(c.moveToFirst());
            assertEquals(370.0, c.getDouble(0), 0.001);
            assertEquals("ÇANKAYA", c.getString(2));
            assertEquals("2222222222", c.getString(3));
        }
        Intent print = shadowOf(change).getNextStartedActivity();
        assertEquals(91, print.getIntExtra("FormModule", 0));
    }
}
