package com.solrafen.snappii.ui.view.advanced.map;

import com.google.android.gms.maps.model.LatLng;

/***
 * Response of GetRouteInteractor: the points of one tracking session
 */
class RouteResponse {

    private final LatLng[] route;
    private final String sessionId;

    RouteResponse(LatLng[] route, String sessionId) {
        this.route = route;
        this.sessionId = sessionId;
    }

    public LatLng[] getRoute() {
        return route;
    }

    public String getSessionId() {
        return sessionId;
    }
}
