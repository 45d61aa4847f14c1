package snappii.store2phone.com.permissiondispatcher;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.LocationSettingsResult;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Asks the user for permissions as Rx streams. A permission that the manifest doesn't declare is
 * refused without asking; one that is not dangerous is granted with the manifest.
 */
public class RxPermissionDispatcher {
    private final RxPermissionDispatcherActivity activity;

    public RxPermissionDispatcher(RxPermissionDispatcherActivity activity) {
        this.activity = activity;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    private List<String> getDeclaredPermissions() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions == null ? new ArrayList<>() : Arrays.asList(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
            return new ArrayList<>();
        }
    }

    protected boolean isDangerousPermission(String permission) {
        try {
            PermissionInfo info = activity.getPackageManager().getPermissionInfo(permission, 0);
            return (info.protectionLevel & PermissionInfo.PROTECTION_MASK_BASE) == PermissionInfo.PROTECTION_DANGEROUS;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void ask(String[] permissions, ResultsListener listener) {
        List<String> declared = getDeclaredPermissions();
        final Map<String, PermissionResult> results = new LinkedHashMap<>();
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (!declared.contains(permission)) {
                results.put(permission, new PermissionResult(false, false));
            } else if (!isDangerousPermission(permission)
                    || ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                results.put(permission, new PermissionResult(true, true));
            } else {
                results.put(permission, null);
                toAsk.add(permission);
            }
        }
        if (toAsk.isEmpty()) {
            listener.onResults(new ArrayList<>(results.values()));
            return;
        }
        activity.requestPermissions(toAsk.toArray(new String[0]), (asked, grantResults) -> {
            for (int i = 0; i < asked.length; i++) {
                boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                results.put(asked[i], new PermissionResult(granted, true));
            }
            for (Map.Entry<String, PermissionResult> entry : results.entrySet()) {
                if (entry.getValue() == null) {
                    entry.setValue(new PermissionResult(false, true));
                }
            }
            listener.onResults(new ArrayList<>(results.values()));
        });
    }

    public Observable<Boolean> request(String... permissions) {
        return requestReport(permissions).map(PermissionsReport::isAllPermissionsGranted);
    }

    /**
     * Asks to turn on the location settings that a location request needs.
     */
    public Observable<Boolean> requestLocationSettings(LocationSettingsResult result) {
        return Observable.create(emitter -> {
            try {
                activity.startResolution(result.getStatus(), resultCode -> {
                    emitter.onNext(resultCode == Activity.RESULT_OK);
                    emitter.onComplete();
                });
            } catch (Exception e) {
                Timber.e(e);
                emitter.onNext(false);
                emitter.onComplete();
            }
        });
    }

    public Observable<PermissionResult> requestPermissionResultEach(String... permissions) {
        return Observable.create(emitter -> ask(permissions, results -> {
            for (PermissionResult result : results) {
                emitter.onNext(result);
            }
            emitter.onComplete();
        }));
    }

    public Observable<PermissionsReport> requestReport(String... permissions) {
        return Observable.create(emitter -> ask(permissions, results -> {
            emitter.onNext(new PermissionsReport(results));
            emitter.onComplete();
        }));
    }

    private interface ResultsListener {
        void onResults(List<PermissionResult> results);
    }
}
