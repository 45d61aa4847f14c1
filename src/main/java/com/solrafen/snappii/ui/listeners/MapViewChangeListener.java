package com.solrafen.snappii.ui.listeners;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.solrafen.snappii.ui.view.advanced.map.AdvancedMapView;

/**
 * Switches the map of an advanced map view between the street and the satellite (hybrid) view.
 */
public class MapViewChangeListener implements View.OnClickListener {
    private final AdvancedMapView mapView;
    private int mapType;

    public MapViewChangeListener(int mapType, AdvancedMapView mapView) {
        this.mapType = mapType;
        this.mapView = mapView;
    }

    @Override
    public void onClick(View view) {
        mapType = mapType == GoogleMap.MAP_TYPE_NORMAL ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL;
        mapView.setGoogleMapType(mapType);
        GoogleMap googleMap = mapView.getGoogleMap();
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
    }
}
