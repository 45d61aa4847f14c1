/*
 * Holds a search filter made of where items and server request parameters whose values may contain
 * placeholders written as <name>, plus per-key maps of the values entered for those names.
 * replaceVariables builds a fresh copy in which user and device tags are expanded and each
 * placeholder is replaced by the matching value from the map for a key. assignToQuery applies that
 * copy to a SelectDataQuery, isFilterReady checks it against the search filter mode, and
 * getVariables lists the placeholder names. Values must be stored through setSearchFilterValues or
 * getSearchFilterValues before substitution for placeholders to resolve.
 */
package com.solrafen.snappii.utils;

import android.location.Location;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.ServerRequestParam;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SListValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServerSearchConditions {
    /**
     * Values given a null key are stored under this key, so a null key and the string null share
     * one map.
     */
    private static String KEY_PLACEHOLDER_NULL = "null";
    public List<WhereItem> whereItems = new ArrayList<>();
    public List<ServerRequestParam> requestParams = new ArrayList<>();
    public boolean isAlwaysApply = false;
    /**
     * The default, ALL_NOT_REQUIRED, makes isFilterReady skip the per-item checks.
     */
    private SearchFilterMode searchFilterMode = SearchFilterMode.ALL_NOT_REQUIRED;


    /**
     * Keyed first by the caller's key, then by placeholder name. It is transient, so it is left
     * out of serialized forms of these conditions.
     */
    private transient Map<String, HashMap> values = new HashMap<>();

    public ServerSearchConditions() {
    }

    private void addValues(String key, HashMap data) {
        if (key == null) {
            key = KEY_PLACEHOLDER_NULL;
        }
        values.put(key, data);
    }

    private HashMap getValues(String key) {
        if (key == null) {
            key = KEY_PLACEHOLDER_NULL;
        }
        return values.get(key);
    }

    /**
     * Returns the text between angle brackets when the whole string is wrapped in them, and null
     * otherwise: <city> gives city, while <> and city both give null.
     */
    private String parseFilter(String query) {
        if (query.startsWith("<")
                && query.endsWith(">")
                && query.length() > 2) {
            return query.substring(1, query.length() - 1);
        }
        return null;
    }

    private static String replaceUserAndDeviceTags(String valueSource) {
        return Utils.replaceDeviceTags(UserLoginInfo.replaceUserTags(valueSource, SnappiiApplication.getInstance().getUserInfo()));
    }

    /**
     * Whether an unresolved placeholder is dropped depends on the required argument, not on each
     * parameter's own required flag.
     */
    private List<ServerRequestParam> replaceRequestParams(String key, boolean required, List<ServerRequestParam> requestParams) {
        Map<String, SValue> values = getValues(key);
        List<ServerRequestParam> newRequestParams = new ArrayList<>();

        for (ServerRequestParam param : requestParams) {
            String valueSource = replaceUserAndDeviceTags(param.getValueSource());
            String name = parseFilter(valueSource);
            // No placeholder, so the tag-expanded text becomes both the value source and the value
            // of a new parameter.
            if (StringUtils.isEmpty(name)) {
                ServerRequestParam newParam = new ServerRequestParam(param.getName(), valueSource, param.isRequired());
                newParam.setValue(valueSource);
                newRequestParams.add(newParam);
            } else {
                if (values != null) {
                    SValue data = values.get(name);
                    if (data != null && !data.isEmpty()) {
                        // The new parameter keeps the unexpanded value source and takes the text
                        // of the looked-up value.
                        ServerRequestParam newParam = new ServerRequestParam(param.getName(), param.getValueSource(), param.isRequired());
                        newParam.setValue(data.getTextValue());
                        newRequestParams.add(newParam);
                    } else {
                        // An unresolved placeholder keeps the original parameter object unchanged
                        // when not required, and omits it when required.
                        if (!required) {
                            newRequestParams.add(param);
                        }
                    }
                } else {
                    if (!required) {
                        newRequestParams.add(param);
                    }
                }
            }
        }
        return newRequestParams;
    }

    // When required is set, items whose variables have no value are dropped; otherwise they are kept.
    private List<WhereItem> replaceSearchFilter(String key, boolean required, List<WhereItem> whereItems) {
        Map<String, SValue> values = getValues(key);
        List<WhereItem> newItems = new ArrayList<>();

        for (WhereItem whereItem : whereItems) {
            // Location items read the location and distance query variables and are rebuilt with a
            // literal latitude,longitude pair.
            if (whereItem.getField().getFieldType().equals("location")) {
                String distance = whereItem.getQueryVarValue("distance");
                String query = whereItem.getQueryVarValue("location");
                // <user.location> takes the device position. A distance that is itself a
                // placeholder is looked up in the values and becomes an empty string when it is
                // missing or empty.
                if (query.contains("<user.location>")) {
                    Location location = SnappiiApplication.getInstance().getLocation();
                    if (location != null) {
                        String lat = String.valueOf(location.getLatitude()).replace(",", ".");
                        String lng = String.valueOf(location.getLongitude()).replace(",", ".");
                        HashMap<String, String> newValue = new HashMap<>();
                        newValue.put("location", String.format("%s,%s", lat, lng));
                        String distanceName = distance != null ? parseFilter(distance) : null;
                        if (StringUtils.isNotBlank(distanceName)) {
                            SValue distanceValue = values != null ? values.get(distanceName) : null;
                            distance = distanceValue != null && !distanceValue.isEmpty() ? distanceValue.getTextValue() : "";
                        }
                        newValue.put("distance", distance);
                        WhereItem newItem = new WhereItem(whereItem.getField(), whereItem.getCondition(), newValue, whereItem.getComparator());
                        newItems.add(newItem);
                        continue;
                    } else {
                        if (!required) {
                            newItems.add(whereItem);
                            continue;
                        }
                    }
                } else {
                    // A named location must resolve to a non-empty SLocationValue and a non-blank
                    // distance. Otherwise the item is replaced by a copy with every variable
                    // blanked, or left out when required.
                    String name = parseFilter(query);
                    if (values != null) {
                        if (values.containsKey(name)) {
                            SValue value = values.get(name);
                            if (value instanceof SLocationValue) {
                                SLocationValue location = (SLocationValue) value;
                                if (location != null && !location.isEmpty()) {
                                    String lat = String.valueOf(location.getLatitude()).replace(",", ".");
                                    String lng = String.valueOf(location.getLongitude()).replace(",", ".");
                                    String distanceName = parseFilter(distance);
                                    if (StringUtils.isNotBlank(distanceName)) {
                                        SValue distanceValue = values.get(distanceName);
                                        distance = distanceValue != null && !distanceValue.isEmpty() ? distanceValue.getTextValue() : null;
                                    }
                                    if (StringUtils.isNotBlank(distance)) {
                                        HashMap<String, String> newValue = new HashMap<>();
                                        newValue.put("location", String.format("%s,%s", lat, lng));
                                        newValue.put("distance", distance);
                                        WhereItem newItem = new WhereItem(whereItem.getField(), whereItem.getCondition(), newValue, whereItem.getComparator());
                                        newItems.add(newItem);
                                        continue;
                                    } else if (!required) {
                                        newItems.add(copyItemWithEmptyValue(whereItem));
                                        continue;
                                    }
                                } else {
                                    if (!required) {
                                        newItems.add(copyItemWithEmptyValue(whereItem));
                                        continue;
                                    }
                                }
                            } else {
                                if (!required) {
                                    newItems.add(copyItemWithEmptyValue(whereItem));
                                    continue;
                                }
                            }
                        } else {
                            if (!required) {
                                newItems.add(copyItemWithEmptyValue(whereItem));
                                continue;
                            }
                        }
                    } else {
                        if (!required) {
                            newItems.add(copyItemWithEmptyValue(whereItem));
                            continue;
                        }
                    }
                }
            } else {
                // Other field types use the single query variable, and user and device tags are
                // expanded before the placeholder test.
                String value = whereItem.getQuerySingleVarValue();
                if (value != null) {
                    value = UserLoginInfo.replaceUserTags(value, SnappiiApplication.getInstance().getUserInfo());
                    value = Utils.replaceDeviceTags(value);
                    String name = parseFilter(value);
                    if (values != null && values.containsKey(name)) {
                        SValue data = values.get(name);
                        if (data != null && !data.isEmpty()) {
                            // A list value expands into a bracketed group with one OR item per
                            // entry. Example: entries a and b give LEFT_BRACKET with the original
                            // comparator, an item for a with OR, an item for b with OR, then
                            // RIGHT_BRACKET.
                            if (data instanceof SListValue) {
                                SListValue listValue = (SListValue) data;
                                // An empty list gives a blanked copy when not required and nothing
                                // when required.
                                if (listValue.getData().isEmpty()) {
                                    if (!required) {
                                        newItems.add(copyItemWithEmptyValue(whereItem));
                                    }
                                    continue;
                                }
                                AdvancedSearchCondition condition = AdvancedSearchCondition.LEFT_BRACKET;
                                WhereItem newItem = new WhereItem(null, condition, "", whereItem.getComparator());
                                newItems.add(newItem);

                                for (String val : listValue.getData()) {
                                    newItem = new WhereItem(whereItem.getField(), whereItem.getCondition(), val, "OR");
                                    newItems.add(newItem);
                                }
                                condition = AdvancedSearchCondition.RIGHT_BRACKET;
                                newItem = new WhereItem(null, condition, "", whereItem.getComparator());
                                newItems.add(newItem);
                                continue;
                            } else {
                                String textValue;
                                if (data instanceof SCalendarValue) {
                                    SCalendarValue calendarValue = (SCalendarValue) data;
                                    // Calendar values are sent as UTC text in the value's own
                                    // format rather than as their plain text value.
                                    textValue = DateTimeUtils.formatLocalDateTimeToUTC(calendarValue.getFormat(), calendarValue.getCalendar().getTime());
                                } else {
                                    textValue = data.getTextValue();
                                }
                                WhereItem newItem = new WhereItem(whereItem.getField(),
                                        whereItem.getCondition(), textValue, whereItem.getComparator());
                                newItems.add(newItem);
                                continue;
                            }
                        } else {
                            if (!required) {
                                newItems.add(copyItemWithEmptyValue(whereItem));
                                continue;
                            }
                        }
                    } else {
                        // A null name means the value holds no placeholder and is used literally;
                        // when required, an empty literal is dropped. A placeholder with no stored
                        // value gives a blanked copy, or nothing when required.
                        if (name == null) {
                            if (required && value.isEmpty()) {
                                continue;
                            }
                            WhereItem newItem = new WhereItem(whereItem.getField(),
                                    whereItem.getCondition(), value, whereItem.getComparator());
                            newItems.add(newItem);
                            continue;
                        }
                        if (!required) {
                            newItems.add(copyItemWithEmptyValue(whereItem));
                            continue;
                        }
                    }
                } else {
                    if (!required) {
                        newItems.add(copyItemWithEmptyValue(whereItem));
                        continue;
                    }
                }
            }
        }

        // A non-empty result is wrapped in one more bracket pair joined with AND, so the items x
        // and y become LEFT_BRACKET, x, y, RIGHT_BRACKET.
        if (!newItems.isEmpty()) {
            AdvancedSearchCondition condition = AdvancedSearchCondition.LEFT_BRACKET;
            newItems.add(0, new WhereItem(null, condition, "", "AND"));
            newItems.add(newItems.size(), new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", "AND"));
        }
        return newItems;
    }

    /**
     * Copies the query variables into a new map and blanks each value there, so only the copy
     * changes. Field, condition, comparator and the required flag carry over.
     */
    private WhereItem copyItemWithEmptyValue(WhereItem whereItem) {
        HashMap<String, String> map = new HashMap<>(whereItem.getQueryVars());

        for (Map.Entry<String, String> entry : map.entrySet()) {
            entry.setValue("");
        }

        WhereItem result = new WhereItem(whereItem.getField(),
                whereItem.getCondition(), map, whereItem.getComparator());
        result.setRequired(whereItem.isRequired());
        return result;
    }

    private ServerSearchConditions replaceVariables(String key, boolean required) {
        // The copy takes the flag and mode but starts with an empty values map. Lists that are
        // null here stay as empty lists in the copy.
        ServerSearchConditions newConditions = new ServerSearchConditions();
        newConditions.isAlwaysApply = this.isAlwaysApply;
        newConditions.searchFilterMode = this.searchFilterMode;

        if (requestParams != null) {
            newConditions.requestParams = replaceRequestParams(key, required, requestParams);
        }
        if (whereItems != null) {
            newConditions.whereItems = replaceSearchFilter(key, required, whereItems);
        }
        return newConditions;
    }

    public SelectDataQuery assignToQuery(String key, SelectDataQuery query) {

        // Substitutes with required set, so unresolved placeholders are removed rather than sent
        // blank. The given query is changed and returned.
        ServerSearchConditions newConditions = replaceVariables(key);

        query.setRequestParams(newConditions.requestParams);
        query.setWhereItems(newConditions.whereItems);

        return query;
    }

    public void clearValues() {
        values.clear();
    }

    public HashMap getSearchFilterValues() {
        return getSearchFilterValues(null);
    }

    public HashMap getSearchFilterValues(String key) {
        // Creates and registers an empty map on first use, so a caller can fill the returned map
        // and later substitution for this key sees those entries.
        HashMap items = getValues(key);
        if (items == null) {
            items = new HashMap();
            addValues(key, items);
        }
        return items;
    }

    public List<String> getVariables() {

        ServerSearchConditions newConditions = new ServerSearchConditions();
        if (whereItems != null) {
            newConditions.whereItems.addAll(whereItems);
        }
        if (requestParams != null) {
            newConditions.requestParams.addAll(requestParams);
        }

        newConditions.replaceVariables(null, false);

        // Names come from every query variable of the where items, taken as they stand, and then
        // from each request parameter after tag expansion. A name used twice appears twice.
        List<String> result = new ArrayList<>();

        for (WhereItem whereItem : newConditions.whereItems) {
            for (String key : whereItem.getQueryVars().keySet()) {
                String value = whereItem.getQueryVarValue(key);
                if (value != null) {
                    String name = parseFilter(value);
                    if (StringUtils.isNotBlank(name)) {
                        result.add(name);
                    }
                }
            }
        }

        for (ServerRequestParam param : newConditions.requestParams) {
            String name = parseFilter(replaceUserAndDeviceTags(param.getValueSource()));
            if (StringUtils.isNotBlank(name)) {
                result.add(name);
            }
        }

        return result;
    }

    public boolean isFilterReady(String key) {

        // Substitutes without required, so every item is kept in some form, blanked or unchanged
        // when its placeholder has no value.
        ServerSearchConditions newConditions = replaceVariables(key, false);

        boolean result = true;
        // AT_LEAST_ONE_REQUIRED starts false and ORs the item results; the other modes start true
        // and AND them. So item readiness of false and true gives ready for AT_LEAST_ONE_REQUIRED
        // and not ready for ALL_REQUIRED. With no checked items, AT_LEAST_ONE_REQUIRED is never
        // ready.
        switch (searchFilterMode) {
            case AT_LEAST_ONE_REQUIRED: {
                result = false;
                break;
            }
        }

        SearchFilterMode searchFilterMode = newConditions.searchFilterMode;
        List<WhereItem> whereItems = newConditions.whereItems;
        List<ServerRequestParam> requestParams = newConditions.requestParams;

        if (searchFilterMode != SearchFilterMode.ALL_NOT_REQUIRED) {
            for (WhereItem item : whereItems) {
                // Service items are skipped in every mode.
                if (item.isServiceItem()) {
                    continue;
                }
                boolean itemResult = false;
                switch (searchFilterMode) {
                    case ALL_REQUIRED: {
                        itemResult = item.isReadyForSearch(false);
                        result &= itemResult;
                        break;
                    }
                    case AT_LEAST_ONE_REQUIRED: {
                        itemResult = item.isReadyForSearch(false);
                        result |= itemResult;
                        break;
                    }
                    case CUSTOM: {
                        // CUSTOM differs from ALL_REQUIRED only in passing true to
                        // isReadyForSearch.
                        itemResult = item.isReadyForSearch(true);
                        result &= itemResult;
                        break;
                    }
                }
            }
        }

        // Request parameters are checked only when the items passed. The loop stops at the first
        // parameter that is not ready.
        if (result) {
            if (requestParams != null && !requestParams.isEmpty()) {
                for(ServerRequestParam param: requestParams){
                    result &= param.isReady();
                    if (!result){
                        break;
                    }
                }
            }
        } else {
            return false;
        }

        return result;
    }

    public ServerSearchConditions replaceVariables(String key) {
        return replaceVariables(key, true);
    }

    public void setSearchFilterMode(SearchFilterMode searchFilterMode) {
        this.searchFilterMode = searchFilterMode;
    }

    /**
     * When the key has no map yet, the given map object itself is stored, so later changes to it
     * show through. Otherwise its entries are merged in, overwriting entries with the same name.
     */
    public void setSearchFilterValues(HashMap values, String key) {
        HashMap items = getValues(key);
        if (items == null) {
            addValues(key, values);
        } else {
            items.putAll(values);
        }
    }

    enum SearchFilterMode {
        ALL_NOT_REQUIRED(0),
        ALL_REQUIRED(1),
        AT_LEAST_ONE_REQUIRED(2),
        CUSTOM(3);

        public final int value;

        SearchFilterMode(int value) {
            this.value = value;
        }

        /**
         * The inverse of value: 0 to 3 map to the four modes in declaration order, and any other
         * number throws IllegalArgumentException.
         */
        public static SearchFilterMode fromInt(int value) {
            switch (value) {
                case 0:
                    return ALL_NOT_REQUIRED;
                case 1:
                    return ALL_REQUIRED;
                case 2:
                    return AT_LEAST_ONE_REQUIRED;
                case 3:
                    return CUSTOM;
            }
            throw new IllegalArgumentException();
        }
    }
}
