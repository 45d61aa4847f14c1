package com.solrafen.snappii.database;

/**
 * Spreadsheet, favorites and geotracking sources allow every operation.
 */
public class SimpleDataSourceActionsProvider implements DataSourceActionsProvider {

    @Override
    public boolean isHasAddCommand() {
        return true;
    }

    @Override
    public boolean isHasDeleteCommand() {
        return true;
    }

    @Override
    public boolean isHasSelectCommand() {
        return true;
    }

    @Override
    public boolean isHasUpdateCommand() {
        return true;
    }
}
