/*
 * Hosts a Google map with one popup annotation view layered over it in the same FrameLayout. A
 * marker tap looks up the marker's form value through the AdvancedMapView, fills and shows the
 * popup, and pans the camera so the marker and popup both fit. It then starts a main-thread loop
 * that repins the popup to the marker's screen point as the map moves. Tapping the map or the
 * popup hides it and stops the loop. The map arrives asynchronously, so map stays null and marker
 * taps fall back to default handling until onMapReady has run.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.values.SFormValue;

public class SMapViewContainer extends FrameLayout implements GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback,
        View.OnClickListener {

    /**
     * Inflated from map_cell and added after the map, so it draws on top; the position loop
     * rewrites its margins.
     */
    private final AnnotationView annotationView;
    private final SMapView mapView;
    private AdvancedMapView advancedMapView;
    private GoogleMap map = null;
    /**
     * Half the popup's measured width and its full measured height, set on each marker tap and
     * read by the position loop to center the popup horizontally and offset it vertically.
     */
    private int popupXOffset;
    private int popupYOffset;
    private Marker marker;
    /**
     * Main-looper handler that drives the position loop; stop() sets it to null, and
     * PositionUpdaterRunnable checks for that to end its reposting.
     */
    private Handler handler;
    private Runnable positionUpdaterRunnable;
    private OnMapContainerListener mapContainerListener;
    /**
     * Extra vertical gap in pixels, subtracted when the popup sits above the marker; zero until
     * setMarkerHeight is called.
     */
    private int markerHeight;

    public SMapViewContainer(Context context, AnnotationViewFactory annotationViewFactory) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.map_container_layout, this, true);
        mapView = findViewById(R.id.custom_map_view);

        annotationView = annotationViewFactory.create(LayoutInflater.from(getContext()).inflate(R.layout.map_cell, this, false));
        addView(annotationView.getView());
        annotationView.getView().setOnClickListener(this);

        initializeMapView();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Markers at or north of the equator get the popup below the point and southern ones get it
     * above; the same test drives the camera shift and the orientation flag.
     */
    private boolean isPopupDown(LatLng latLng) {
        return latLng.latitude >= 0;
    }

    /**
     * Each call makes a new handler and a new runnable whose last-position fields start at
     * Integer.MIN_VALUE, so the first tick always places the popup.
     */
    private void start() {
        handler = new Handler(Looper.getMainLooper());
        positionUpdaterRunnable = new PositionUpdaterRunnable();
        handler.post(positionUpdaterRunnable);
    }

    /**
     * Clearing all callbacks cancels the pending tick, and nulling the handler stops a tick that
     * is already running from posting itself again.
     */
    private void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public GoogleMap getGoogleMap() {
        return map;
    }

    public void hideAnnotationView() {
        if (annotationView != null) {
            annotationView.getView().setVisibility(View.GONE);
        }
        stop();
    }

    /**
     * MapView needs onCreate before getMapAsync; a null bundle restores no saved map state.
     * onMapReady is delivered later.
     */
    public void initializeMapView() {
        mapView.onCreate(null);
        mapView.getMapAsync(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mapView.onResume();
    }

    @Override
    public void onClick(View v) {
        // Hiding first stops the loop; the marker that opened the popup is then reported, and
        // nothing is reported if no marker was ever tapped.
        hideAnnotationView();

        if (mapContainerListener != null && marker != null) {
            mapContainerListener.onClickAnnotationView(marker);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();

        mapView.onPause();

        super.onDetachedFromWindow();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        hideAnnotationView();

        if (mapContainerListener != null) {
            // A null marker tells the listener that the selection was cleared.
            mapContainerListener.onMarkerClick(null);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        MapsInitializer.initialize(getContext());
        map = googleMap;
        UiSettings uiSettings = googleMap.getUiSettings();

        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(true);

        googleMap.setOnMapClickListener(this);
        googleMap.setOnMarkerClickListener(this);

        if (mapContainerListener != null) {
            mapContainerListener.mapCreated(googleMap);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        this.marker = marker;
        SFormValue value = advancedMapView.getAnnotationFormValue(marker.getId());
        View popupView = annotationView.getView();

        if (map == null || value == null) {
            popupView.setVisibility(GONE);
            return false;
        }

        annotationView.setOrientation(marker.getPosition().latitude >= 0 ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE);

        annotationView.setValues(value);

        popupView.setVisibility(VISIBLE);

        // Polling starts before the popup is measured, but the first tick runs on a later
        // main-thread pass, after the offsets below are set.
        start();

        // Measured without constraints to get the popup's natural size, since it may not have been
        // laid out yet.
        popupView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);


        LatLng markerLatLng = SMapViewContainer.this.marker.getPosition();
        Projection projection = map.getProjection();
        Point markerScreenPosition = projection.toScreenLocation(markerLatLng);

        popupXOffset = popupView.getMeasuredWidth() / 2;
        popupYOffset = popupView.getMeasuredHeight();

        // Shifts the camera target half a popup height toward where the popup will sit. Example: a
        // 200x120 px popup and a northern marker at screen (300, 400) give offsets 100 and 120, so
        // the camera centers on y 460, 60 px below the marker.
        markerScreenPosition.y = isPopupDown(markerLatLng) ? markerScreenPosition.y + popupYOffset / 2 : markerScreenPosition.y - popupYOffset / 2;
        LatLng position = projection.fromScreenLocation(markerScreenPosition);

        // A 500 ms animation; the position loop keeps the popup attached to the marker while the
        // camera moves.
        map.animateCamera(CameraUpdateFactory.newLatLng(position), 500, null);

        if (mapContainerListener != null) {
            mapContainerListener.onMarkerClick(marker);
        }
        return true;
    }

    public void setAdvancedMapView(AdvancedMapView advancedMapView) {
        this.advancedMapView = advancedMapView;
    }

    public void setMapContainerListener(OnMapContainerListener mapContainerListener) {
        this.mapContainerListener = mapContainerListener;
    }

    public void setMarkerHeight(int markerHeight) {
        this.markerHeight = markerHeight;
    }

    public interface OnMapContainerListener {
        void mapCreated(GoogleMap googleMap);

        void onMarkerClick(Marker marker);

        void onClickAnnotationView(Marker marker);
    }

    private class PositionUpdaterRunnable implements Runnable {
        /**
         * MIN_VALUE makes the first comparison differ from any real screen point.
         */
        private int lastXPosition = Integer.MIN_VALUE;
        private int lastYPosition = Integer.MIN_VALUE;

        @Override
        public void run() {
            if (handler == null) {
                return;
            }

            // The runnable reposts itself about every 16 ms before checking anything else. The
            // loop keeps running while the popup is hidden or the marker is unset, and only
            // stopping the handler ends it.
            handler.postDelayed(this, 16);

            if (marker == null || annotationView == null) {
                return;
            }

            LatLng latLng = marker.getPosition();

            if (latLng == null || annotationView.getView().getVisibility() != View.VISIBLE) {
                return;
            }

            if (map == null) {
                return;
            }

            Projection projection = map.getProjection();

            Point mapPoint = projection.toScreenLocation(latLng);

            // Layout params are rewritten only when the marker's screen point has moved, so a
            // still map requests no layout.
            if (lastXPosition != mapPoint.x || lastYPosition != mapPoint.y) {
                View popupView = annotationView.getView();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) popupView.getLayoutParams();

                // The left edge sits half the popup width left of the point, centering the popup
                // on it; x 300 with width 200 gives leftMargin 200.
                layoutParams.leftMargin = mapPoint.x - popupXOffset;
                final boolean popupDown = isPopupDown(latLng);
                // Below, the top edge is at the marker point; above, the bottom edge sits
                // markerHeight pixels above it. Example: height 120, markerHeight 40 and point y
                // 400 give topMargin 240.
                layoutParams.topMargin = popupDown ? mapPoint.y : mapPoint.y - popupYOffset - markerHeight;
                popupView.setLayoutParams(layoutParams);

                lastXPosition = mapPoint.x;
                lastYPosition = mapPoint.y;
            }
        }
    }
}
