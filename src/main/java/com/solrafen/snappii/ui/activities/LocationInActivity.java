package com.solrafen.snappii.ui.activities;

import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solrafen.snappii.application.location.CurrentLocationProvider;
import com.solrafen.snappii.application.location.OnLocationUpdatedListener;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

import timber.log.Timber;

/**
 * Picks a location on a map: the given point or else the device's location, moved by tapping the map.
 * Returns latitude, longitude, address, the map type and a map image link.
 */
public class LocationInActivity extends AppCompatActivity implements OnMapReadyCallback, OnLocationUpdatedListener {

    private MapView mapView;
    private GoogleMap googleMap;
    private Marker marker;
    private TextView addressText;
    private SystemButton doneButton;
    private CurrentLocationProvider locationProvider;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private LatLng point;
    private Address address;
    private boolean chosen;

    private void choose(LatLng latLng, boolean byUser) {
        point = latLng;
        chosen |= byUser;
        doneButton.setEnabled(true);
        if (googleMap != null) {
            if (marker == null) {
                marker = googleMap.addMarker(new MarkerOptions().position(latLng));
            } else {
                marker.setPosition(latLng);
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
        addressText.setText(Utils.getLocalString("determiningText", "Determining..."));
        disposables.clear();
        Location location = new Location("map");
        location.setLatitude(latLng.latitude);
        location.setLongitude(latLng.longitude);
        disposables.add(Single.fromCallable(() -> {
                    Address found = LocationUtils.getAddressByLocation(location);
                    return found != null ? found : new Address(Locale.getDefault());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(found -> {
                    address = found.getMaxAddressLineIndex() >= 0 || found.getLocality() != null ? found : null;
                    addressText.setText(address != null ? LocationUtils.addressToString(address)
                            : latLng.latitude + ", " + latLng.longitude);
                }, error -> {
                    Timber.e(error);
                    addressText.setText(latLng.latitude + ", " + latLng.longitude);
                }));
    }

    private void finishWithResult() {
        if (point == null) {
            return;
        }
        Intent result = new Intent();
        result.putExtra("latitude", point.latitude);
        result.putExtra("longitude", point.longitude);
        result.putExtra("address", address != null ? LocationUtils.addressToString(address) : "");
        result.putExtra("mapType", googleMap != null ? googleMap.getMapType() : -1);
        result.putExtra("file", LocationUtils.getMapImageUrlDefaultSize(point.latitude, point.longitude));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mapView = new MapView(this);
        mapView.onCreate(savedInstanceState);
        root.addView(mapView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addressText = new TextView(this);
        addressText.setGravity(Gravity.CENTER);
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        addressText.setPadding(padding, padding, padding, padding);
        root.addView(addressText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(this);
        SystemButton cancelButton = new SystemButton(this);
        cancelButton.setText(Utils.getLocalString("cancelButton", "Cancel"));
        cancelButton.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        doneButton = new SystemButton(this);
        doneButton.setText(Utils.getLocalString("doneButton", "Done"));
        doneButton.setEnabled(false);
        doneButton.setOnClickListener(v -> finishWithResult());
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(doneButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        setTitle(Utils.getLocalString("chooseLocationTitle", "Choose location"));

        Intent intent = getIntent();
        if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {
            choose(new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0)), true);
        } else if (intent.hasExtra("lat") && intent.hasExtra("lng")) {
            choose(new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lng", 0)), true);
        }
        locationProvider = new CurrentLocationProvider(this);
        locationProvider.addLocationUpdateListener(this);
        mapView.getMapAsync(this);
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        locationProvider.removeLocationUpdateListener(this);
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onError(Throwable throwable) {
        Timber.e(throwable);
        if (point == null) {
            addressText.setText(Utils.getLocalString("locationIsUnavailable", "Location is unavailable"));
        }
    }

    @Override
    public void onLocationUpdated(Location location) {
        if (!chosen) {
            choose(new LatLng(location.getLatitude(), location.getLongitude()), false);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        googleMap.setOnMapClickListener(latLng -> choose(latLng, true));
        if (point != null) {
            choose(point, chosen);
        }
    }

    @Override
    protected void onPause() {
        locationProvider.onStopUpdate();
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        locationProvider.onStartUpdate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
