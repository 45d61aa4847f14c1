/*
 * Holds one condition of an advanced search: a data field, a condition kind, named query variables
 * and a comparator that joins it to the next item. getWhereClauseItem turns the item into JSON
 * objects carrying fieldId, operator, value and comparator. A range gives a ">=" and a "<=" pair,
 * and a location field gives a "lat,lon:distance" string in miles. isFullReady and
 * isReadyForSearch check that the variables the condition needs are non-empty, and equals and
 * hashCode compare field, condition, variables, comparator and the required flag.
 */
package com.solrafen.snappii.config;

import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.utils.DistanceUtils;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.values.SLocationValue;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.solrafen.snappii.config.AdvancedSearchCondition.BEYOND_X_MILES;
import static com.solrafen.snappii.config.AdvancedSearchCondition.DEFAULT_VALUE;
import static com.solrafen.snappii.config.AdvancedSearchCondition.LEFT_BRACKET;
import static com.solrafen.snappii.config.AdvancedSearchCondition.RANGE;
import static com.solrafen.snappii.config.AdvancedSearchCondition.RIGHT_BRACKET;
import static com.solrafen.snappii.config.AdvancedSearchCondition.WITHIN_X_MILES;
import static com.solrafen.snappii.config.AdvancedSearchCondition.getServerOperator;

public class WhereItem implements Serializable {
    /**
     * Keys into queryVars; SINGLE holds the plain value and, for a range, the lower bound, while
     * TO holds the upper bound.
     */
    public final static String DISTANCE = "distance";
    public final static String DISTANCE_UNIT = "distanceUnit";
    public final static String TO = "to";
    public final static String FROM = "from";
    public final static String SINGLE = "single";
    public final static String LOCATION = "location";

    private static final long serialVersionUID = 3430783094522535282L;

    public static final String COMPARATOR_OR = "OR";
    public static final String COMPARATOR_AND = "AND";

    private DataField field = null;
    /**
     * Starts as DEFAULT_VALUE, which both readiness checks treat as not ready, so an item built
     * with the no-arg or field-only constructor needs setCondition first.
     */
    private AdvancedSearchCondition condition = DEFAULT_VALUE;
    private HashMap<String, String> queryVars;
    /**
     * Must be non-null by the time getWhereClauseItem runs, because it is upper-cased there.
     */
    private String comparator = COMPARATOR_AND;
    private boolean isRequired = false;

    /**
     * Stores the single value under SINGLE in a fresh map.
     */
    public WhereItem(DataField field, AdvancedSearchCondition condition, String singleVarValue, String comparator) {
        queryVars = new HashMap<String, String>();
        this.field = field;
        this.condition = condition;
        queryVars.put(SINGLE, singleVarValue);
        this.comparator = comparator;
    }

    /**
     * Keeps the given map itself, so setQueryVarValue writes into the caller's map as well.
     */
    public WhereItem(DataField field, AdvancedSearchCondition condition, HashMap<String, String> queryVars, String comparator) {
        this.field = field;
        this.condition = condition;
        this.queryVars = queryVars;
        this.comparator = comparator;
    }

    public WhereItem(DataField field) {
        queryVars = new HashMap<String, String>();
        this.field = field;
    }

    public WhereItem() {
        queryVars = new HashMap<String, String>();
    }

    /**
     * Translates the condition into the operator text the server expects, through
     * AdvancedSearchCondition.
     */
    private String getOperator() {
        return getServerOperator(condition);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WhereItem whereItem = (WhereItem) o;

        if (comparator != null ? !comparator.equals(whereItem.comparator) : whereItem.comparator != null)
            return false;
        if (condition != whereItem.condition) return false;
        if (field != null ? !field.equals(whereItem.field) : whereItem.field != null) return false;
        return !(queryVars != null ? !queryVars.equals(whereItem.queryVars) : whereItem.queryVars != null) &&
                isRequired() == whereItem.isRequired();
    }

    public String getComparator() {
        return comparator;
    }

    public AdvancedSearchCondition getCondition() {
        return condition;
    }

    public DataField getField() {
        return field;
    }

    public String getQuerySingleVarValue() {
        return queryVars.get(SINGLE);
    }

    public String getQueryVarValue(String varName) {
        return queryVars.get(varName);
    }

    public HashMap<String, String> getQueryVars() {
        return queryVars;
    }

    /**
     * Example for a range with SINGLE "10", TO "20" and comparator "or": the result is a ">="
     * object with value "10" and comparator "AND", then a "<=" object with value "20" and
     * comparator "OR". The first bound is always joined by AND so both bounds apply together, and
     * only the last object carries this item's comparator to link it to the next item.
     */
    public JSONArray getWhereClauseItem() throws JSONException {
        JSONArray ja = new JSONArray();
        if (condition.equals(RANGE)) {
            String from = queryVars.get(SINGLE);
            String to = queryVars.get(TO);

            JSONObject jaItemFrom = new JSONObject();
            jaItemFrom.put("fieldId", field.getId());
            jaItemFrom.put("operator", ">=");
            jaItemFrom.put("value", from);
            jaItemFrom.put("comparator", COMPARATOR_AND);
            ja.put(jaItemFrom);

            JSONObject jaItem = new JSONObject();
            jaItem.put("fieldId", field.getId());
            jaItem.put("operator", "<=");
            jaItem.put("value", to);
            jaItem.put("comparator", comparator.toUpperCase());
            ja.put(jaItem);

        } else {
            JSONObject jaItem = new JSONObject();
            jaItem.put("fieldId", field.getId());
            jaItem.put("operator", getOperator());
            jaItem.put("comparator", comparator.toUpperCase());

            String value;
            // Location fields ignore SINGLE and build "lat,lon:distance" from LOCATION, DISTANCE
            // and DISTANCE_UNIT; for example lat 40.5, lon -73.25 and distance "2,5" in miles give
            // "40.500000,-73.250000:2.5".
            if (field.getFieldType().equals("location")) {
                SLocationValue locationValue = LocationUtils.parseLocation(queryVars.get(LOCATION), null);
                // Locale.US keeps the decimal separator a dot whatever the device locale is, and
                // %f prints six decimals.
                String lat = String.format(Locale.US, "%f", locationValue.getLatitude()).replace(",", ".");
                String lon = String.format(Locale.US, "%f", locationValue.getLongitude()).replace(",", ".");
                // A comma decimal such as "2,5" becomes "2.5" so Double.valueOf can parse it
                // below.
                String distance = queryVars.get(DISTANCE).replace(",", ".");

                // Only the exact unit "Kilometers" is converted to miles by DistanceUtils.km2mi;
                // any other unit leaves the distance as entered.
                if ("Kilometers".equals(queryVars.get(DISTANCE_UNIT))) {
                    distance = String.valueOf(DistanceUtils.km2mi(Double.valueOf(distance)));
                }

                value = String.format("%s,%s:%s", lat, lon, distance);
            } else {
                value = queryVars.get(SINGLE);
            }
            jaItem.put("value", value);
            ja.put(jaItem);
        }

        return ja;
    }

    @Override
    public int hashCode() {
        // queryVars goes through getHash instead of the map's own hashCode.
        int result = field != null ? field.hashCode() : 0;
        result = 31 * result + (condition != null ? condition.hashCode() : 0);
        result = 31 * result + getHash(queryVars);
        result = 31 * result + (comparator != null ? comparator.hashCode() : 0);
        result = 31 * result + (isRequired ? 1 : 0);
        return result;
    }

    // Combines key and value hashes of every entry; 1 when there are no vars
    private static int getHash(Map<String, String> vars) {
        int hash = 1;
        if (vars != null) {
            for (Map.Entry<String, String> entry : vars.entrySet()) {
                hash = (hash * 31 + (entry.getKey() != null ? entry.getKey().hashCode() : 0)) * 31
                        + (entry.getValue() != null ? entry.getValue().hashCode() : 0);
            }
        }
        return hash;
    }

    /**
     * Stricter than isReadyForSearch: distance conditions also need a distance unit, and
     * DEFAULT_VALUE is never ready. A range needs both bounds; every other condition needs a
     * non-empty SINGLE.
     */
    public boolean isFullReady() {
        boolean result = false;
        if (condition.equals(RANGE)) {
            String to = queryVars.get(TO);
            String from = queryVars.get(SINGLE);

            return StringUtils.isNotEmpty(to) && StringUtils.isNotEmpty(from);
        } else if (condition.equals(WITHIN_X_MILES) || condition.equals(BEYOND_X_MILES)) {
            String distance = queryVars.get(DISTANCE);
            String location = queryVars.get(LOCATION);
            String distanceUnit = queryVars.get(DISTANCE_UNIT);
            return StringUtils.isNotEmpty(distance) && StringUtils.isNotEmpty(location) && StringUtils.isNotEmpty(distanceUnit);
        } else if (condition.equals(DEFAULT_VALUE)) {
            result = false;
        } else {
            result = StringUtils.isNotEmpty(queryVars.get(SINGLE));
        }
        return result;
    }

    /**
     * With validateRequired true, an item that is not required counts as ready at once without
     * checking its values. Otherwise the rules match isFullReady, except that the distance unit
     * may be missing.
     */
    public boolean isReadyForSearch(boolean validateRequired) {
        if (validateRequired && !isRequired) {
            return true;
        }

        if (condition.equals(RANGE)) {
            String to = queryVars.get(TO);
            String from = queryVars.get(SINGLE);

            return StringUtils.isNotEmpty(to) && StringUtils.isNotEmpty(from);
        } else if (condition.equals(WITHIN_X_MILES) || condition.equals(BEYOND_X_MILES)) {
            String distance = queryVars.get(DISTANCE);
            String location = queryVars.get(LOCATION);
            return StringUtils.isNotEmpty(distance) && StringUtils.isNotEmpty(location);
        } else {
            return !condition.equals(DEFAULT_VALUE) && StringUtils.isNotEmpty(queryVars.get(SINGLE));
        }
    }

    public boolean isRequired() {
        return isRequired;
    }

    /**
     * Bracket conditions group other items and carry no field value.
     */
    public boolean isServiceItem() {
        return condition == LEFT_BRACKET || condition == RIGHT_BRACKET;
    }

    public void setComparator(String comparator) {
        this.comparator = comparator;
    }

    public void setCondition(AdvancedSearchCondition condition) {
        this.condition = condition;
    }

    public void setField(DataField field) {
        this.field = field;
    }

    /**
     * Returns the value the key held before, or null when it had none.
     */
    public String setQueryVarValue(String varName, String varValue) {
        return queryVars.put(varName, varValue);
    }

    public void setRequired(boolean required) {
        isRequired = required;
    }

    @Override
    public String toString() {
        return "WhereItem{" +
                "field=" + field +
                ", condition=" + condition +
                ", queryVars=" + queryVars +
                ", comparator='" + comparator + '\'' +
                ", isRequired=" + isRequired +
                '}';
    }
}
