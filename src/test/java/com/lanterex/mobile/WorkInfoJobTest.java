package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;

/** Job 9: a terminal work parameter is changed in WorkActivity and drives the app from then on. */
@RunWith(RobolectricTestRunner.class)
public class WorkInfoJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void sendModeIsSetToManual() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        // without right 24 the screen stays closed
        String rights = JobSupport.local("SELECT RIGHTS FROM BS_TERMINAL_TEMPLATE WHERE LOGICALREF=1");
        JobSupport.db().getWritableDatabase().execSQL("UPDATE BS_TERMINAL_TEMPLATE SET RIGHTS=? WHERE LOGICALREF=1",
                new Object[]{rights.substring(0, 24) + "0" + rights.substring(25)});
        home.onOptionsItemSelected(new RoboMenuItem(R.id.workInfo));
        assertEquals("Kay\u0131t Ekleme Yetkiniz Bulunmamaktad\u0131r. !!!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        JobSupport.db().getWritableDatabase().execSQL("UPDATE BS_TERMINAL_TEMPLATE SET RIGHTS=? WHERE LOGICALREF=1", new Object[]{rights});

        home.onOptionsItemSelected(new RoboMenuItem(R.id.workInfo));
        Intent started = shadowOf(home).getNextStartedActivity();
        WorkActivity work = Robolectric.buildActivity(WorkActivity.class, started).setup().get();
        TableLayout table = (TableLayout) work.findViewById(R.id.tlWorklist);
        TableRow sendMode = null;
        for (int i = 1; i < table.getChildCount(); i++) {
            if (((JSONObject) table.getChildAt(i).getTag()).getString("col1").equals("21")) {
                sendMode = (TableRow) table.getChildAt(i);
            }
        }
        assertEquals("Belge g\u00f6nderim \u015fekli ", ((TextView) sendMode.getChildAt(2)).getText().toString());
        sendMode.performClick();
        EditText value = (EditText) work.findViewById(R.id.etWorkText);
        assertEquals("OTOMATIK", value.getText().toString());
        value.setText("MANUEL");
        work.findViewById(R.id.btWorkSave).performClick();

        assertEquals("MANUEL", JobSupport.db().getWorkValue(21));
        assertEquals(2, JobSupport.db().getSendMode());
        assertEquals("MANUEL", ((TextView) sendMode.getChildAt(3)).getText().toString());
    }
}
