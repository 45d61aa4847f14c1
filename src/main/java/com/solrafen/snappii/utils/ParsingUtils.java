package com.solrafen.snappii.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.database.ServerRequestParam;
import com.solrafen.snappii.database.SortOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the config's search and sort options of data-source queries.
 * <p>
 * Search options: {"searchFilterMode": 0 all optional | 1 all required | 2 at least one | 3 as each
 * condition says, "isAlwaysApply": 0|1, "conditions": [{"fieldId", "operator" (AdvancedSearchCondition's
 * server operator: = != &gt; &gt;= &lt; &lt;= contains notContains range within beyond, "(" or ")"),
 * "value", "to" (range), "location", "distance", "distanceUnit" (within/beyond), "comparator": AND|OR,
 * "required": 0|1}], "requestParams": [{"name", "value", "required": 0|1}]}. A value may be a
 * variable (&lt;FieldName&gt;), &lt;user.*&gt; or &lt;device.*&gt;.
 * Sort options: [{"fieldId", "sortType": "ASC"|"DESC"}] or {"alwaysApply": 0|1, "options": [...]}.
 */
public class ParsingUtils {

    public static ServerSearchConditions parseServerConditions(JsonElement element, DataSource dataSource) {
        ServerSearchConditions conditions = new ServerSearchConditions();
        if (element == null || !element.isJsonObject()) {
            return conditions;
        }
        JsonObject json = element.getAsJsonObject();
        if (json.has("searchFilterMode")) {
            conditions.setSearchFilterMode(ServerSearchConditions.SearchFilterMode.fromInt(json.get("searchFilterMode").getAsInt()));
        }
        conditions.isAlwaysApply = isOn(json.get("isAlwaysApply"));
        JsonElement items = json.get("conditions");
        if (items != null && items.isJsonArray()) {
            for (JsonElement itemElement : items.getAsJsonArray()) {
                conditions.whereItems.add(parseWhereItem(itemElement.getAsJsonObject(), dataSource));
            }
        }
        conditions.requestParams = parseRequestParams(json, dataSource);
        return conditions;
    }

    public static List<ServerRequestParam> parseRequestParams(JsonObject json, DataSource dataSource) {
        List<ServerRequestParam> params = new ArrayList<>();
        JsonElement items = json != null ? json.get("requestParams") : null;
        if (items != null && items.isJsonArray()) {
            for (JsonElement itemElement : items.getAsJsonArray()) {
                JsonObject item = itemElement.getAsJsonObject();
                params.add(new ServerRequestParam(string(item, "name"), string(item, "value"), isOn(item.get("required"))));
            }
        }
        return params;
    }

    public static ServerSortConditions parseServerSortConditions(JsonElement element) {
        ServerSortConditions conditions = new ServerSortConditions();
        JsonArray options = null;
        if (element != null && element.isJsonArray()) {
            options = element.getAsJsonArray();
        } else if (element != null && element.isJsonObject()) {
            JsonObject json = element.getAsJsonObject();
            conditions.alwaysApplyServerSortOptions = isOn(json.get("alwaysApply"));
            options = json.has("options") && json.get("options").isJsonArray() ? json.getAsJsonArray("options") : null;
        }
        if (options != null) {
            for (JsonElement optionElement : options) {
                JsonObject json = optionElement.getAsJsonObject();
                SortOption option = new SortOption();
                option.setFieldId(string(json, "fieldId").replace("<", "").replace(">", ""));
                String sortType = string(json, "sortType");
                option.setSortType("DESC".equalsIgnoreCase(sortType) ? "DESC" : "ASC");
                option.setChecked(true);
                conditions.serverSortOptions.add(option);
            }
        }
        return conditions;
    }

    private static WhereItem parseWhereItem(JsonObject json, DataSource dataSource) {
        AdvancedSearchCondition condition = AdvancedSearchCondition.getByOperator(string(json, "operator"));
        String comparator = json.has("comparator") ? string(json, "comparator").toUpperCase() : WhereItem.COMPARATOR_AND;
        if (condition == AdvancedSearchCondition.LEFT_BRACKET || condition == AdvancedSearchCondition.RIGHT_BRACKET) {
            return new WhereItem(null, condition, "", comparator);
        }
        String fieldId = string(json, "fieldId").replace("<", "").replace(">", "");
        DataField field = dataSource != null ? dataSource.getFieldById(fieldId) : null;
        if (field == null) {
            field = new DataField();
            field.setId(fieldId);
        }
        HashMap<String, String> vars = new HashMap<>();
        vars.put(WhereItem.SINGLE, string(json, "value"));
        for (String key : new String[]{WhereItem.TO, WhereItem.LOCATION, WhereItem.DISTANCE, WhereItem.DISTANCE_UNIT}) {
            if (json.has(key)) {
                vars.put(key, string(json, key));
            }
        }
        WhereItem item = new WhereItem(field, condition, vars, comparator);
        item.setRequired(isOn(json.get("required")));
        return item;
    }

    private static boolean isOn(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return false;
        }
        String text = element.getAsString();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    public static class ServerSortConditions {
        public List<SortOption> serverSortOptions = new ArrayList<>();
        public boolean alwaysApplyServerSortOptions = false;
    }
}
