/*
 * Carries the DynamoDB table name and the session ids whose routes GetRouteInteractor loads, one
 * query per id.
 */
package com.solrafen.snappii.ui.view.advanced.map;

/***
 * Request to Interactor
 */
class RouteRequest {


    private Iterable sessionIdIterable;

    private String tableName;

    RouteRequest(String tableName, Iterable sessionIdIterable) {
        this.tableName = tableName;
        this.sessionIdIterable = sessionIdIterable;
    }

    public Iterable getSessionIdIterable() {
        return sessionIdIterable;
    }

    public String getTableName() {
        return tableName;
    }
}
