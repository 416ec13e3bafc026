package com.lanterex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.server.BackOfficeServer;

/** The start command: fresh install, registration and database download, login, the home menu grid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void freshInstallDownloadsTheDatabaseLogsInAndShowsTheMenu() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        String shown = AppHarness.screen(home, "home");
        assertTrue(HomeActivity.currentSalesman.logicalRef != 0);
        assertTrue(shown, shown.contains("Müşteriler") && shown.contains("Fiyat Gör"));
    }
}
