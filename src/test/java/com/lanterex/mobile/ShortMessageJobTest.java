package com.lanterex.mobile;

import static com.lanterex.mobile.JobSupport.await;
import static com.lanterex.mobile.JobSupport.local;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import stubs.server.BackOfficeServer;
import stubs.server.BackOfficeTables;

/** Job 8: a short message from head office turns the icon red; the inbox shows it and marks it read. */
@RunWith(RobolectricTestRunner.class)
public class ShortMessageJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void newMessageIsSignalledShownAndRead() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        await("first message taken", () -> "1".equals(local("SELECT COUNT(*) FROM SHORTMESSAGE")));
        BackOfficeTables.update("INSERT INTO BS_TERMINAL_SHORTMESSAGE (ID, MOBILENR, MESSAGEEXP, DATE_, POSTED) "
                + "SELECT 2, MOBILENR, 'Yarın depo sayımı var.', datetime('now'), 0 FROM SRV_TERMINAL");
        BackOfficeTables.queue("BS_TERMINAL_SHORTMESSAGE");
        await("new message taken", () -> "1".equals(local("SELECT COUNT(*) FROM SHORTMESSAGE WHERE MESSAGEID=2")));
        await("icon red", () -> shadowOf(home.optionsMenu.findItem(R.id.shortMessage).getIcon()).getCreatedFromResId() == R.drawable.sms_red_32);

        home.onOptionsItemSelected(new RoboMenuItem(R.id.shortMessage));
        Intent started = shadowOf(home).getNextStartedActivity();
        ShortActivity inbox = Robolectric.buildActivity(ShortActivity.class, started).setup().get();
        ListView list = (ListView) inbox.findViewById(R.id.lvShortMessages);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(true, list.getAdapter().getItem(0).toString().endsWith("Yarın depo sayımı var."));
        assertEquals("0", local("SELECT COUNT(*) FROM SHORTMESSAGE WHERE READ=0"));
        assertEquals(R.drawable.sms_white_32, shadowOf(home.optionsMenu.findItem(R.id.shortMessage).getIcon()).getCreatedFromResId());
    }
}
