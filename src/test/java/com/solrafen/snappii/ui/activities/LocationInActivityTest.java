package com.solrafen.snappii.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.solrafen.snappii.ui.fragments.FormFragment;
import com.solrafen.snappii.ui.view.SLocationInputView;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.values.SLocationValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static com.solrafen.snappii.ui.view.advanced.list.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationInActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        AppStart.launch();
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    @Test
    public void locationInputTakesTheDevicesFix() {
        FormFragment media = AppStart.openTab(tabOf("tab-media"));
        SLocationInputView input = AppStart.waitFor("the location input", () -> find(media.getView(), SLocationInputView.class));
        input.performClick();
        Intent picker = AppStart.waitFor("the map picker", AppStart::nextStarted);
        assertEquals(LocationInActivity.class.getName(), picker.getComponent().getClassName());

        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity activity = AppStart.open(picker);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.75);
        fix.setLongitude(-73.99);
        fix.setTime(System.currentTimeMillis());
        fix.setAccuracy(5);
        shadowOf(manager).simulateLocation(fix);
        SystemButton done = AppStart.waitFor("Done enabled", () -> {
            for (SystemButton b : all(activity.getWindow().getDecorView(), SystemButton.class)) {
                if ("Done".contentEquals(b.getText()) && b.isEnabled()) {
                    return b;
                }
            }
            return null;
        });
        done.performClick();
        AppStart.waitFor("the form again", () -> AppStart.current() != activity);
        SLocationValue value = AppStart.waitFor("the chosen point", () -> input.getValue() != null
                && input.getValue().getLatitude() == 40.75 ? input.getValue() : null);
        assertEquals(-73.99, value.getLongitude(), 1e-9);
        assertTrue(value.getPath().contains("40.75"));
    }
}
