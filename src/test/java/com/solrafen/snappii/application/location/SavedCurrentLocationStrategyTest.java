package com.solrafen.snappii.application.location;

import android.location.Location;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.preferences.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SavedCurrentLocationStrategyTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppStart.launch();
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    private static Location fix(double latitude, long time, float accuracy) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(-74);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void savedLocationWinsOverFixesWhileCurrentLocationIsOff() {
        SnappiiAppModule module = SnappiiApplication.getInstance().getAppModule();
        AppPrefs prefs = module.getAppPrefsProvider().getAppPrefs();
        SavedCurrentLocationStrategy strategy = (SavedCurrentLocationStrategy) module.getLocationProvider().getStrategy();

        strategy.onLocationUpdated(fix(40.1, 1000, 10));
        assertEquals(40.1, SnappiiApplication.getInstance().getLocation().getLatitude(), 0);
        assertEquals(40.1, prefs.getCurrentLocation().getLatitude(), 0); // kept for the next start

        prefs.setUseCurrentLocation(false);
        prefs.setCurrentLocation(fix(51.5, 0, 0)); // the address chosen in the location settings
        strategy.onLocationUpdated(fix(40.2, 2000, 10));
        assertEquals(51.5, SnappiiApplication.getInstance().getLocation().getLatitude(), 0);
        assertEquals(51.5, prefs.getCurrentLocation().getLatitude(), 0);

        prefs.setUseCurrentLocation(true);
        assertEquals(40.2, SnappiiApplication.getInstance().getLocation().getLatitude(), 0);
    }

    @Test
    public void onlyBetterFixesPassWhileCurrentLocationIsOn() {
        AppPrefs prefs = SnappiiApplication.getInstance().getAppModule().getAppPrefsProvider().getAppPrefs();
        BetterLocation filter = new BetterLocation(prefs);
        long now = 10 * 60 * 1000;
        assertTrue(filter.test(fix(40, now, 50)));
        assertFalse("a less accurate fix of the same moment", filter.test(fix(41, now, 500)));
        assertTrue("a more accurate one", filter.test(fix(42, now, 20)));
        assertFalse("an older one by more than 2 minutes", filter.test(fix(43, now - 3 * 60 * 1000, 5)));
        assertTrue("a newer one by more than 2 minutes, however rough", filter.test(fix(44, now + 3 * 60 * 1000, 900)));
        prefs.setUseCurrentLocation(false);
        assertFalse("none while the saved location is used", filter.test(fix(45, now + 10 * 60 * 1000, 1)));
    }
}
