package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Address;
import com.solrafen.snappii.config.controls.Business;
import com.solrafen.snappii.config.controls.MapNearbyControl;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.values.SBusinessValue;
import com.solrafen.snappii.values.SFormValue;

import timber.log.Timber;

/**
 * The nearby businesses on a map, one pin each; a click on a pin's title opens the business.
 */
public class MapBusinessView extends NearbyBusinessListView {
    private final MapView mapView;
    private GoogleMap map;

    public MapBusinessView(Context context) {
        super(context);
        listView.setVisibility(GONE);
        mapView = new MapView(context);
        addView(mapView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        try {
            mapView.onCreate(null);
            mapView.getMapAsync(googleMap -> {
                map = googleMap;
                map.setOnInfoWindowClickListener(marker -> openBusiness((Business) marker.getTag()));
                showPins();
            });
        } catch (RuntimeException e) {
            Timber.e(e, "map not available");
        }
    }

    public static SView createView(Context context, MapNearbyControl control, NewSnappiiRequestor requestor) {
        MapBusinessView view = new MapBusinessView(context);
        view.setControlId(control.getControlId());
        view.setRequestor(requestor);
        view.init();
        return view;
    }

    @Override
    protected void renderList() {
        post(() -> {
            progressBar.setVisibility(GONE);
            showPins();
        });
    }

    private void showPins() {
        if (map == null || data.isEmpty()) {
            return;
        }
        map.clear();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (Object item : data) {
            Business business = (Business) item;
            if (business.getAddresses() == null || business.getAddresses().isEmpty()) {
                continue;
            }
            Address address = business.getAddresses().get(0);
            LatLng point = new LatLng(address.getLatitude(), address.getLongitude());
            Marker marker = map.addMarker(new MarkerOptions().position(point).title(business.getName()));
            if (marker != null) {
                marker.setTag(business);
            }
            bounds.include(point);
        }
        try {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
        } catch (IllegalStateException e) {
            Timber.d(e, "no business with a location");
        }
    }

    @Override
    protected void openBusiness(Business business) {
        SBusinessValue businessValue = new SBusinessValue();
        businessValue.setControlId("nearby-item");
        businessValue.setBusiness(business);
        SFormValue formValue = new SFormValue("nearby-item-wrapper");
        formValue.addControlValue(businessValue);
        SnappiiApplication.getFormManager().pushForm(formValue);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mapView.onResume();
    }

    @Override
    protected void onDetachedFromWindow() {
        mapView.onPause();
        super.onDetachedFromWindow();
    }
}
