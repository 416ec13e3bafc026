package com.lanterex.mobile;

import static com.lanterex.mobile.JobSupport.await;
import static com.lanterex.mobile.JobSupport.local;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import stubs.server.BackOfficeServer;
import stubs.server.BackOfficeTables;

/** Job 6: today's exchange rates from the server into L_DAILYEXCHANGES. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRatesJobTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void todaysRatesAreDownloaded() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        await("online", () -> MyApplication.syncState.isEnabled());
        // head office enters a new dollar rate for today
        BackOfficeTables.update("UPDATE L_DAILYEXCHANGES SET RATES1=43.75 WHERE CRTYPE=1");

        home.onOptionsItemSelected(new RoboMenuItem(R.id.kurlarAl));
        await("rate stored", () -> "43.75".equals(local("SELECT RATES1 FROM L_DAILYEXCHANGES WHERE CRTYPE=1")));
        assertEquals("Kur tablosu g\u00fcncellendi ...", ShadowToast.getTextOfLatestToast());
        assertEquals("49.05", local("SELECT RATES1 FROM L_DAILYEXCHANGES WHERE CRTYPE=20"));

        // without the server the job is refused
        BackOfficeServer.stop();
        await("offline", () -> !MyApplication.syncState.isEnabled());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.kurlarAl));
        assertEquals("Cihaz Off-line", ShadowToast.getTextOfLatestToast());
    }
}
