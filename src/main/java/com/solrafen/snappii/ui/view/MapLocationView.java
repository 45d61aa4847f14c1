package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solrafen.snappii.config.controls.MapButton;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SLocationListValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SValue;

import timber.log.Timber;

/**
 * A map with a pin at a location: the value's (the shown item's location field), else the button's fixed one.
 */
public class MapLocationView extends FrameLayout implements SView {
    private static final float ZOOM = 15f;

    private final MapView mapView;
    private GoogleMap map;
    private MapButton control;
    private String controlId;
    private SLocationListValue value;

    public MapLocationView(Context context) {
        super(context);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        try {
            mapView.onCreate(null);
            mapView.getMapAsync(googleMap -> {
                map = googleMap;
                showLocation();
            });
        } catch (RuntimeException e) {
            Timber.e(e, "map not available");
        }
    }

    public static SView createView(Context context, MapButton control) {
        MapLocationView view = new MapLocationView(context);
        view.control = control;
        view.controlId = control.getControlId();
        return view;
    }

    private void showLocation() {
        if (control == null) {
            return;
        }
        SLocationValue location = value != null && !value.isEmpty() ? value.getData().get(0) : control.getLocation();
        if (map == null || location.isEmpty()) {
            return;
        }
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        map.clear();
        map.addMarker(new MarkerOptions().position(point).title(location.getDescription()));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(point, ZOOM));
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

    @Override
    public SLocationListValue getValue() {
        return value;
    }

    @Override
    public void setValue(SValue value) {
        this.value = value instanceof SLocationListValue ? (SLocationListValue) value : null;
        showLocation();
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    @Override
    public void setSViewListener(SViewListener listener) {
    }
}
