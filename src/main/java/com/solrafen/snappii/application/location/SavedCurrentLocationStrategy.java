/*
 * Supplies the device location to the app in two ways: a permission and location-settings check
 * that resolves to true or false, and location fixes stored through the inherited setLocation and
 * setAddress. The constructor builds one location request; it drives both the settings check and
 * the continuous update stream, which is created once and reused for every subscription.
 * subscribeToUpdates attaches a LocationSubscriber with this strategy as its only listener, so
 * each accepted fix reaches onLocationUpdated and is stored and posted on the EventBus.
 * singleUpdate returns the saved location, or one fresh fix when nothing usable is saved.
 */
package com.solrafen.snappii.application.location;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.widget.Toast;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.application.BusMessages$UpdateLocation;
import com.solrafen.snappii.preferences.AppPrefs;
import com.solrafen.snappii.preferences.AsyncGeocoder;
import com.solrafen.snappii.utils.LocationUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import pl.charmas.android.reactivelocation2.ReactiveLocationProvider;
import pl.charmas.android.reactivelocation2.ReactiveLocationProviderConfiguration;

import snappii.store2phone.com.permissiondispatcher.PermissionsReport;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcher;
import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

public class SavedCurrentLocationStrategy extends AbstractLocationStrategy implements OnLocationUpdatedListener {

    private ReactiveLocationProvider locationProvider;
    /**
     * Built once in init and shared by every call to subscribeToUpdates; each call makes a new
     * subscription to the same pipeline.
     */
    private Observable locationUpdatesObservable;
    private LocationSettingsRequest locationSettingsRequest;
    private final LocationProviderSettings settings;
    private CompositeDisposable geoDisposal;
    private AsyncGeocoder geocoder;
    /**
     * Handle of the current update subscription; it is null until the first subscribe, and a
     * disposed handle is kept after unsubscribing, which isConnected treats as not connected.
     */
    private Disposable disposable;

    public SavedCurrentLocationStrategy(Context context, LocationProviderSettings settings, AppPrefs prefs) {
        super(prefs);
        this.settings = settings;
        geoDisposal = new CompositeDisposable();
        geocoder = new AsyncGeocoder(context);
        // The provider gets the application context rather than the passed one, so it does not
        // keep a reference to an activity.
        init(context.getApplicationContext());
    }

    public SavedCurrentLocationStrategy(Context context, AppPrefs prefs) {
        this(context, LocationProviderSettings.DEFAULT, prefs);
    }

    private void init(Context context) {
        ReactiveLocationProviderConfiguration configuration = ReactiveLocationProviderConfiguration
                .builder()
                .setRetryOnConnectionSuspended(true)
                .build();

        locationProvider = new ReactiveLocationProvider(context, configuration);

        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(settings.getRequestAccuracy())
                .setInterval(settings.getRequestUpdateInterval())
                .setFastestInterval(settings.getRequestFastestUpdateInterval())

                ;
        // The settings request wraps the same location request as the update stream, so
        // checkLocationSettings tests exactly the settings those updates need.
        locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest).setAlwaysShow(true).build();
        // Order matters: timeout raises an error when no fix arrives within the maximum interval,
        // and retry resubscribes on any error, including that timeout. With a retry count of 3
        // there are up to 4 attempts before the error reaches the subscriber. Only fixes that
        // BetterLocation accepts pass the filter. Work runs on the io scheduler and results arrive
        // on the main thread.
        locationUpdatesObservable = locationProvider.getUpdatedLocation(locationRequest)
                .timeout(settings.getRequestMaxUpdateInterval(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .retry(settings.getRequestRetryCount())
                .filter(new BetterLocation(appPrefs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    private boolean isConnected() {
        return disposable != null && !disposable.isDisposed();
    }

    @Override
    public Single checkLocation(final RxPermissionDispatcherActivity activity) {
        // Missing manifest entries give a toast and false; all permissions granted continue to the
        // settings check; any other report gives false. singleOrError fails unless the permission
        // stream emits exactly one report.
        return new RxPermissionDispatcher(activity)
                .requestReport(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .flatMapSingle(aBoolean -> {
                    PermissionsReport report = (PermissionsReport) aBoolean;
                    if (!report.isAllPermissionsContainsInManifest()) {
                        Toast.makeText(activity, R.string.permissionsErrorMessage, Toast.LENGTH_LONG).show();
                        return Single.just(false);
                    } else if (report.isAllPermissionsGranted()) {
                        return checkLocationSettings(activity);
                    } else {
                        return Single.just(false);
                    }
                }).singleOrError();
    }

    public Single checkLocationSettings(RxPermissionDispatcherActivity activity) {
        // take(1) uses only the first settings result. RESOLUTION_REQUIRED passes the result to
        // the dispatcher, whose single answer becomes the outcome; SETTINGS_CHANGE_UNAVAILABLE and
        // unknown codes give false.
        return Single.fromObservable(locationProvider.checkLocationSettings(locationSettingsRequest).take(1)).flatMap(aBoolean -> {
            LocationSettingsResult result = (LocationSettingsResult) aBoolean;
            Boolean success;
            switch (result.getStatus().getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    success = true;
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    return new RxPermissionDispatcher(activity).requestLocationSettings(result).singleOrError();
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                default:
                    success = false;
            }
            return Single.just(success);
        });
    }

    @Override
    public void onError(Throwable e) {
        Timber.d(e, "Error occurred");
    }

    @Override
    public void onLocationUpdated(Location location) {
        // The address is looked up before anything is stored, so the stored pair and the posted
        // event always describe the same fix.
        Address address = LocationUtils.getAddressByLocation(location);
        setLocation(location);
        setAddress(address);
        EventBus.getDefault().post(new BusMessages$UpdateLocation(location, address));
    }

    @Override
    public Single singleUpdate() {
        final Location cur = getLocation();
        // A latitude of exactly 0 counts as no saved location. A saved latitude of 0 requests a
        // fresh fix with a default request instead of the configured settings; a saved latitude of
        // 51.5 returns the saved location at once.
        if (cur.getLatitude() == 0) {
            LocationRequest locationRequest = LocationRequest.create();
            return locationProvider.getUpdatedLocation(locationRequest)
                    .subscribeOn(Schedulers.io())
                    .flatMap(location -> {
                        setLocation(location);
                        return (ObservableSource) Single.just(location).toObservable();
                    })
                    .first(cur);
        } else {
            return Single.just(cur);
        }
    }

    @Override
    public void subscribeToUpdates() {
        if (!isConnected()) {
            // The guard prevents a second parallel subscription. subscribeWith returns the
            // subscriber itself, which is kept as the Disposable.
            disposable = (Disposable) locationUpdatesObservable.subscribeWith(new LocationSubscriber(Collections.singletonList(this)));
        }
    }

    @Override
    public void unsubscribeToUpdates() {
        if (isConnected()) {
            disposable.dispose();
        }
    }
}
