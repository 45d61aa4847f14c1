/*
 * Shows a map of tracked items whose markers can each carry a route line built from stored track
 * points, and reloads the map on a timer. The constructor reads the tracking settings. When routes
 * are enabled, doAfterMarkersCreation collects the session ids of the loaded items and passes them
 * to GetRouteInteractor, whose RouteSubscriber hands each route to addRoute on the main thread.
 * The markers map links a session id to a marker id, and routes links a marker id to a polyline,
 * so both are cleared and pruned together with the markers. Auto-update starts when the view is
 * attached; on detach it stops, along with any pending route loads.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.TrackingSettings;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.ColorUtils;
import com.solrafen.snappii.utils.ViewUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class GeotrackingMapView extends AdvancedMapView {

    /**
     * Maps a marker id to the Polyline drawn for that marker's session; addRoute gets the key
     * through the markers map.
     */
    private Map routes = new HashMap();

    /**
     * Maps an item's raw "sessionId" value to the id of its marker; filled in createMarker.
     */
    private HashMap markers = new HashMap();

    private boolean isEnableRoutes;
    /**
     * Whether routes are currently shown; it starts true to match the initial "Hide routes" label.
     */
    private boolean isShowRoutes = true;

    /**
     * Non-null only while the refresh loop is scheduled; startpMapAutoUpdate checks it so a second
     * loop is never posted.
     */
    private Runnable dataUpdaterRunnable = null;
    private long autoRefreshInterval;
    /**
     * Bound to the main looper, so scheduled refreshes run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private SystemButton trackButton;

    private GetRouteInteractor getRouteInteractor;

    public GeotrackingMapView(Context context, AdvancedMapControl control) {
        super(context, control);
        trackButton = (SystemButton) findViewById(R.id.track);
        TrackingSettings trackingSettings = control.getTrackingSettings();
        // The refresh rate is in seconds; for example 30 becomes 30000 ms for postDelayed.
        autoRefreshInterval = trackingSettings.getRefreshRate() * 1000l;
        this.isEnableRoutes = trackingSettings.isEnableRoutes();
        // The button only gets a click listener when routes are enabled, so a hidden button never
        // toggles anything.
        if (isEnableRoutes) {
            trackButton.setVisibility(VISIBLE);
            trackButton.setOnClickListener(this);
        } else {
            trackButton.setVisibility(GONE);
        }
        trackButton.setText("Hide routes");
        setDrawCurrentAccuracyCircle(true);

        // Route queries run on the io scheduler, and results come back on the main thread, where
        // addRoute touches the map.
        getRouteInteractor = new GetRouteInteractor(Schedulers.io(), AndroidSchedulers.mainThread());
    }

    private void clearPolylines() {
        // Each polyline is removed from the map before its reference is dropped, so no line is
        // left on screen without an entry here.
        for (final Object next : routes.values()) {
            ((Polyline) next).remove();
        }
        routes.clear();
    }

    public static SView createView(Context context, AdvancedMapControl control, final DatasourceItem item) {
        AdvancedMapView mapView = new GeotrackingMapView(context, control);
        mapView.setParentDatasourceItem(item);
        return mapView;
    }

    /**
     * Refreshes only while visible but always reposts itself, so polling continues until
     * stopMapAutoUpdate removes the callback.
     */
    private void doUpdate() {
        if (getVisibility() == VISIBLE) {
            updateLoc = true;
            refresh();
        }
        handler.postDelayed(dataUpdaterRunnable, autoRefreshInterval);
    }

    private int getRouteColor() {
        return advancedMapControl.getTrackingSettings().isDifferentColors() ? ColorUtils.getNextColor() : ColorUtils.getDefaultColor();
    }

    /**
     * Resets any route raised to z-index 100 back to 0, then raises the selected marker's route to
     * 100 so it draws above the others. With no routes nothing changes. If the marker has no
     * route, every route ends at 0.
     */
    private void setRouteForCurrnetMarkerBolder(Marker marker) {
        if (marker == null) {
            return;
        }
        if (routes.size() > 0) {
            Set keySet = routes.keySet();
            for (Object aKeySet : keySet) {
                Polyline polyline = (Polyline) routes.get(aKeySet);
                if (polyline != null && polyline.getZIndex() == 100.0f) {
                    polyline.setZIndex(0);
                }
            }
            String markerId = marker.getId();
            Polyline polyline = markerId == null ? null : (Polyline) routes.get(markerId);
            if (polyline != null) {
                polyline.setZIndex(100.0f);
            }
        }
    }

    private void setVisibleRoutes(boolean visible) {
        for (Object value : routes.values()) {
            Polyline polyline = (Polyline) value;
            polyline.setVisible(visible);
        }
    }

    private void updateRoute() {
        // Iterables.transform returns a lazy view, so the session ids are read only when
        // GetRouteInteractor iterates it on its worker thread.
        final Iterable transform = Iterables.transform(data.values(), new Function() {
            @Override public Object apply(Object o) {
                // The raw Object overload casts and delegates to the typed apply below.
                return apply((DatasourceItem) o);
            }

            public String apply(DatasourceItem datasourceItem) {
                return (String) datasourceItem.getRawValues().get("sessionId");
            }
        });

        // With no loaded items no request is made, and the overlay is left untouched.
        if (Iterables.isEmpty(transform)) {
            return;
        }

        // The map's data source names a second data source in its geotracking settings, and that
        // one holds the DynamoDB table name for the track points.
        int id = SnappiiApplication.getConfig().getDataSourceById(advancedMapControl.getDataSourceId())
                .getGeotrackingSettings().getDynamoDataSourceId();
        String tableName = SnappiiApplication.getConfig().getDataSourceById(id)
                .getGeotrackingDynamoDbSettings().getTableName();

        RouteSubscriber observer = new RouteSubscriber(this);
        RouteRequest routeRequest = new RouteRequest(tableName, transform);
        getRouteInteractor.execute(routeRequest, observer);
    }

    /**
     * Toggles the shown state and the label together: while showing, a click hides every route,
     * sets "Show routes" and flips isShowRoutes to false.
     */
    private void updateRoutesOverlay() {
        if (!isShowRoutes) {
            trackButton.setText("Hide routes");
            setVisibleRoutes(true);
        } else {
            setVisibleRoutes(false);
            trackButton.setText("Show routes");
        }
        isShowRoutes = !isShowRoutes;
    }

    /**
     * Called once per RouteResponse. The polyline is stored under the marker id recorded for the
     * session, so marker selection and removal can find it. It is created hidden if the user has
     * hidden routes. If the map is not available the route is dropped.
     */
    protected void addRoute(String sessionId, LatLng[] route) {
        String key = (String) markers.get(sessionId);
        GoogleMap googleMap = getGoogleMap();
        // Add the route as a polyline to the map display
        if (googleMap != null) {
            PolylineOptions polylineOptions = new PolylineOptions().add(route);
            polylineOptions.width(7);
            int routeColor = getRouteColor();
            polylineOptions.color(routeColor);
            Polyline polyline = googleMap.addPolyline(polylineOptions);
            polyline.setVisible(isShowRoutes);
            routes.put(key, polyline);
        }
    }

    /**
     * Both lookup maps are emptied with the map, so no stale polyline or marker id survives a
     * redraw.
     */
    protected void clearMap(GoogleMap googleMap) {
        super.clearMap(googleMap);
        clearPolylines();
        markers.clear();
    }

    protected Marker createMarker(DatasourceItem dataItem, LatLngBounds.Builder builder, GoogleMap googleMap) {
        Marker marker = super.createMarker(dataItem, builder, googleMap);
        if (marker != null && dataItem != null) {
            String sessionId = (String) dataItem.getRawValues().get("sessionId");
            // Records session id to marker id, which addRoute later needs to key the polyline.
            markers.put(sessionId, marker.getId());
        }
        return marker;
    }

    @Override
    protected void doAfterMarkersCreation() {
        super.doAfterMarkersCreation();
        // Routes are requested only after the markers exist, because addRoute depends on the
        // markers map filled during marker creation.
        if (isEnableRoutes) {
            updateRoute();
        }
    }

    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startpMapAutoUpdate();
    }

    public void onClick(View view) {
        super.onClick(view);
        if (R.id.track == view.getId()) {
            updateRoutesOverlay();
        }
    }

    protected void onDetachedFromWindow() {
        // Stops polling and disposes the pending route loads before detaching, so no later
        // callback reaches this view.
        stopMapAutoUpdate();
        getRouteInteractor.unsubscribe();
        super.onDetachedFromWindow();
    }

    protected void removeMarker(Marker marker) {
        String markerId = marker.getId();
        if (routes.get(markerId) != null) {
            ((Polyline) routes.get(markerId)).remove();
            routes.remove(markerId);
        }
        // Collection.remove on the values view drops one session entry that points to this marker
        // id.
        markers.values().remove(markerId);
        super.removeMarker(marker);
        Timber.i("deleted marker: " + markerId);
    }

    protected void renderView() {
        super.renderView();
        if (trackButton != null) {
            // Re-applies the button visibility from the current settings on each render.
            trackButton.setVisibility(advancedMapControl.getTrackingSettings().isEnableRoutes() ? VISIBLE : GONE);
        }
    }

    protected void setCurrentMarker(Marker marker) {
        super.setCurrentMarker(marker);
        setRouteForCurrnetMarkerBolder(marker);
    }

    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    public void startpMapAutoUpdate() {
        // The null check means repeated attaches post only one refresh loop.
        if (this.dataUpdaterRunnable == null) {
            this.dataUpdaterRunnable = new GeotrackingMapView.MapUpdaterRunnable(this);
            this.handler.postDelayed(dataUpdaterRunnable, autoRefreshInterval);
        }
    }

    public void stopMapAutoUpdate() {
        // Clearing the field after removing the callback lets a later startpMapAutoUpdate schedule
        // a new loop.
        this.handler.removeCallbacks(dataUpdaterRunnable);
        this.dataUpdaterRunnable = null;
    }

    /**
     * Holds the view weakly, so the queued handler message does not keep a discarded view alive;
     * it does nothing once the view is collected.
     */
    private static final class MapUpdaterRunnable implements Runnable {
        private final WeakReference view;

        MapUpdaterRunnable(GeotrackingMapView view) {
            this.view = new WeakReference(view);
        }

        public void run() {
            GeotrackingMapView mapView = (GeotrackingMapView) this.view.get();
            if (mapView != null) {
                mapView.doUpdate();
            }
        }
    }

    /**
     * Receives results on the main thread and holds the view weakly. Completion and error both
     * hide the loading overlay, and each route is passed to addRoute.
     */
    private static final class RouteSubscriber extends DisposableSubscriber {

        private WeakReference mapViewWeakReference;

        public RouteSubscriber(GeotrackingMapView mapView) {
            mapViewWeakReference = new WeakReference(mapView);
        }

        @Override public void onComplete() {
            GeotrackingMapView mapView = (GeotrackingMapView) mapViewWeakReference.get();
            if (mapView != null) {
                mapView.setVisibilityOverlay(View.GONE);
            }
        }

        @Override public void onError(Throwable throwable) {
            GeotrackingMapView mapView = (GeotrackingMapView) mapViewWeakReference.get();
            if (mapView != null) {
                mapView.setVisibilityOverlay(View.GONE);
            }
        }

        @Override public void onNext(Object o) {
            // The raw onNext casts and delegates to the typed overload.
            onNext((RouteResponse) o);
        }

        public void onNext(RouteResponse result) {
            GeotrackingMapView mapView = (GeotrackingMapView) mapViewWeakReference.get();
            if (mapView != null) {
                mapView.addRoute(result.getSessionId(), result.getRoute());
            }
        }
    }
}
