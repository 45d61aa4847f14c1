package testsupport;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

/**
 * Play services' fused location (LocationServices.FusedLocationApi, whose class play-services-location 21.0.1 names
 * zzau) as on a device with location on: its fixes are the platform location manager's GPS fixes (Robolectric's
 * ShadowLocationManager, which a run feeds with simulateLocation).
 */
@Implements(className = "com.google.android.gms.internal.location.zzau")
public class ShadowFusedLocationApi {
    private final Map<LocationListener, android.location.LocationListener> relays = new HashMap<>();

    private static LocationManager manager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    @Implementation
    protected Location getLastLocation(GoogleApiClient client) {
        return manager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        return requestLocationUpdates(client, request, listener, Looper.myLooper());
    }

    @Implementation
    protected PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener,
                                                           Looper looper) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener relay = listener::onLocationChanged;
        relays.put(listener, relay);
        manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, relay, looper);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }

    @Implementation
    protected PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener relay = relays.remove(listener);
        if (relay != null) {
            manager().removeUpdates(relay);
        }
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
