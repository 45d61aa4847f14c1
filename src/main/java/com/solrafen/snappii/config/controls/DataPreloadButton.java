package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A button that loads data sources ("dataSources", filtered by "dataSourceFilters") into the device
 * for offline use; with "offlineMode" it switches the app between online and offline and shows
 * "offlineImageUrl" or "onlineImageUrl".
 */
public class DataPreloadButton extends SnappiiButton {

    private List<Integer> dataSources = new ArrayList<>();
    private Map<Integer, ServerSearchConditions> dsFilteredOptions = new HashMap<>();
    private boolean offlineMode;
    private String offlineImagePath = "";
    private String onlineImagePath = "";

    public DataPreloadButton(Control control, JsonObject json, Config config) {
        super(control);
        JsonElement dataSources = json.get("dataSources");
        if (dataSources != null && dataSources.isJsonArray()) {
            for (JsonElement element : dataSources.getAsJsonArray()) {
                this.dataSources.add(element.getAsInt());
            }
        }
        JsonElement filters = json.get("dataSourceFilters");
        if (filters != null && filters.isJsonArray()) {
            for (JsonElement element : filters.getAsJsonArray()) {
                JsonObject filter = element.getAsJsonObject();
                int dataSourceId = filter.get("dataSourceId").getAsInt();
                dsFilteredOptions.put(dataSourceId, ParsingUtils.parseServerConditions(filter.get("searchOptions"),
                        config.getDataSourceById(dataSourceId)));
            }
        }
        offlineMode = json.has("offlineMode") && json.get("offlineMode").getAsInt() == 1;
        if (json.has("offlineImageUrl")) {
            offlineImagePath = json.get("offlineImageUrl").getAsString();
        }
        if (json.has("onlineImageUrl")) {
            onlineImagePath = json.get("onlineImageUrl").getAsString();
        }
    }

    public List<Integer> getDataSources() {
        return dataSources;
    }

    public Map<Integer, ServerSearchConditions> getDsFilteredOptions() {
        return dsFilteredOptions;
    }

    public String getOfflineImagePath() {
        return offlineImagePath;
    }

    public String getOnlineImagePath() {
        return onlineImagePath;
    }

    public boolean hasOfflineMode() {
        return offlineMode;
    }
}
