package com.solrafen.snappii.service.geotracking;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.network.amazon.AwsWrapper;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.orm.GeotrackingLocationHelper;
import com.solrafen.snappii.database.orm.GeotrackingLocationRecord;
import com.solrafen.snappii.database.query.SelectDataQuery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.AppStart.find;

/**
 * The Buttons tab's tracking button opens a session in the geotracking data source and starts the tracking service;
 * its fixes come through Play services' fused location (the test-side stand-in) from the platform's location manager.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTaskTest {
    private StandInServer server;
    private TrackingService service;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    @Test
    public void trackingSessionStoresItsPointsAndStopTrackingEndsIt() throws Exception {
        AppStart.launch();
        View tab = AppStart.openTab("tab-buttons").getView();
        View stop = AppStart.waitFor("the stop button", () -> find(tab, "btn-stoptrack"));
        assertFalse("nothing to stop yet", stop.isEnabled());
        ((View) find(tab, "btn-track")).performClick();
        long pressed = System.currentTimeMillis();
        TrackingTask task = AppStart.waitFor("the tracking task", () -> task("7"));
        AppStart.waitFor("its location updates", task::isRunning);
        AppStart.waitFor("the stop button usable", stop::isEnabled);

        List<DatasourceItem> sessions = sessions();
        assertEquals(1, sessions.size());
        assertEquals(task.getSessionId(), sessions.get(0).getRawValues().get("sessionId"));
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix(40.75, -73.99));
        AppStart.waitFor("the first point", () -> collected().size() == 1);
        shadowOf(manager).simulateLocation(fix(40.76, -73.98));
        List<GeotrackingLocationRecord> points = AppStart.waitFor("the second point", () -> {
            List<GeotrackingLocationRecord> collected = collected();
            return collected.size() == 2 ? collected : null;
        });
        assertEquals(40.76, points.get(1).getLatitude(), 1e-9);
        assertEquals(task.getSessionId(), points.get(0).getSessionId());

        AppStart.waitFor("a second since the last tap (one within 1 s is dropped)", () -> System.currentTimeMillis() - pressed > 1100);
        stop.performClick();
        AppStart.waitFor("tracking stopped", () -> !service.isTracked("7"));
        // the session's points go to its DynamoDB table (the stand-in's), and leave the local store
        AppStart.waitFor("the points sent", () -> collected().isEmpty());
        List<Map<String, AttributeValue>> sent = AwsWrapper.get().queryDynamo("track-points", "sessionId",
                new AttributeValue(task.getSessionId()), null);
        assertEquals(2, sent.size());
        assertEquals("40.76 -73.98", sent.get(1).get("latitude").getN() + " " + sent.get(1).get("longitude").getN());
        // and the session's row is closed
        Map<String, String> session = AppStart.waitFor("the session closed", () -> {
            try {
                Map<String, String> row = sessions().get(0).getRawValues();
                return "False".equals(row.get("active")) ? row : null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(session.get("stopTime").isEmpty());
    }

    @Test
    public void refusedLocationRequestStopsTracking() throws Exception {
        TrackingManager manager = new TrackingManager(RuntimeEnvironment.getApplication(), Looper.getMainLooper());
        manager.start(new TrackingSession("s1", "btn-track", 60000, 300000, "track-points", "7", "0", "", false, new HashMap()));
        Field updater = TrackingManager.class.getDeclaredField("trackingTaskUpdater");
        updater.setAccessible(true);
        // Play services' answer to the task's location request (the client's own connection is not waited for)
        ((TrackingTaskUpdater) updater.get(manager)).getTask("7").onResult(new Status(CommonStatusCodes.ERROR, "Location request refused"));
        assertFalse(manager.isTracked("7"));
    }

    private TrackingTask task(String dataSourceId) {
        if (service == null) {
            Context app = RuntimeEnvironment.getApplication();
            app.bindService(new Intent(app, TrackingService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    service = (TrackingService) ((TrackingService.TrackingBinder) binder).getService();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
            return null;
        }
        try {
            Field manager = TrackingService.class.getDeclaredField("trackingManager");
            manager.setAccessible(true);
            Field updater = TrackingManager.class.getDeclaredField("trackingTaskUpdater");
            updater.setAccessible(true);
            return ((TrackingTaskUpdater) updater.get(manager.get(service))).getTask(dataSourceId);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The points kept in the local store for the DynamoDB table. */
    private static List<GeotrackingLocationRecord> collected() {
        GeotrackingLocationHelper helper = new GeotrackingLocationHelper(RuntimeEnvironment.getApplication());
        try {
            return helper.getCollectedLocationsForTable("track-points");
        } finally {
            helper.close();
        }
    }

    private static List<DatasourceItem> sessions() throws Exception {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(7);
        return DataSourceManager.getInstance().selectSync(query).getItems();
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
