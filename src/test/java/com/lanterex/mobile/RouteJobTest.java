package com.lanterex.mobile;

import static com.lanterex.mobile.CollectionSteps.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import stubs.server.BackOfficeServer;

/**
 * Job 26: the sales route screen closes without the route licence (work value 86, not granted);
 * its "Konum Kaydet" (/api/Customer/locateSet) sits on that screen and stays out of reach.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DocumentSteps.RealTabHost.class, DocumentSteps.RealTabSpec.class})
public class RouteJobTest {

    @After
    public void stop() {
        BackOfficeServer.stop();
    }

    @Test
    public void salesRouteIsRefusedWithoutTheRouteLicence() throws Exception {
        HomeActivity home = AppHarness.startAndLogin("SATIS1", "1234");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(android.location.LocationManager.class)).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        tap((AdapterView<?>) home.findViewById(R.id.gridview), 50);
        ActivityController<RouteActivity> screen = next(RouteActivity.class);

        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Satış Rotası Lisansı gerekiyor"));
        closed(screen);
    }
}
