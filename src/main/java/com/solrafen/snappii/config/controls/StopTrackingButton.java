package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

/**
 * A button that stops the geotracking that a tracking button of the same data source
 * ("dataSourceId") started.
 */
public class StopTrackingButton extends SnappiiButton {

    private int datasourceId;

    public StopTrackingButton(Control control) {
        super(control);
    }

    public int getDatasourceId() {
        return datasourceId;
    }

    public void setDatasourceId(int datasourceId) {
        this.datasourceId = datasourceId;
    }

    /**
     * Reads the settings of the button's own kind; the stop button has none beyond its data source.
     */
    public void fromJson(JsonObject json, Config config) {
    }
}
