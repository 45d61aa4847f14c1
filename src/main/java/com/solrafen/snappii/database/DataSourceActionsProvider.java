package com.solrafen.snappii.database;

/**
 * Tells which list operations a data source allows.
 */
public interface DataSourceActionsProvider {

    boolean isHasAddCommand();

    boolean isHasDeleteCommand();

    boolean isHasSelectCommand();

    boolean isHasUpdateCommand();
}
