package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.utils.ParsingUtils;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.List;

/**
 * Where a choice list takes its options from a data source ("dbOptions"): the source and field,
 * sort and filter ("sortOptions", "searchOptions"), and the choice list whose value filters it
 * ("parentMultipleInputId").
 */
public class ChoiceFromDBOptions {

    private int dataSourceId;
    private String fieldId = "";
    private String parentMultipleInputId;
    private List sortOptions;
    private ServerSearchConditions serverSearchOptions = new ServerSearchConditions();

    public static ChoiceFromDBOptions parseFromJson(JsonObject json, Config config) {
        ChoiceFromDBOptions options = new ChoiceFromDBOptions();
        options.dataSourceId = json.get("dataSourceId").getAsInt();
        options.fieldId = json.get("fieldId").getAsString().replace("<", "").replace(">", "");
        JsonElement parent = json.get("parentMultipleInputId");
        if (parent != null && !parent.isJsonNull()) {
            options.parentMultipleInputId = parent.getAsString();
        }
        options.sortOptions = ParsingUtils.parseServerSortConditions(json.get("sortOptions")).serverSortOptions;
        JsonElement searchOptions = json.get("searchOptions");
        if (searchOptions != null && searchOptions.isJsonObject()) {
            options.serverSearchOptions = ParsingUtils.parseServerConditions(searchOptions,
                    config.getDataSourceById(options.dataSourceId));
        }
        return options;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getParentMultipleInputId() {
        return parentMultipleInputId;
    }

    public List getSortOptions() {
        return sortOptions;
    }

    public ServerSearchConditions getServerSearchOptions() {
        return serverSearchOptions;
    }
}
