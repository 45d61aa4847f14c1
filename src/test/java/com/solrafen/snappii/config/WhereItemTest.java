package com.solrafen.snappii.config;

import com.google.gson.JsonParser;
import com.solrafen.snappii.database.DataField;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import static org.junit.Assert.*;

/** The where clause items a search sends to the server (network's wire protocol: fieldId, operator, value, comparator). */
@RunWith(RobolectricTestRunner.class)
public class WhereItemTest {

    private static DataField field(String id, String type) {
        return DataField.parceFromJson(JsonParser.parseString(
                "{\"Id\":\"" + id + "\",\"Name\":\"" + id + "\",\"FieldType\":\"" + type + "\",\"PrimaryKey\":false,\"CategoryField\":false,\"Searchable\":true,\"Sortable\":true}").getAsJsonObject());
    }

    @Test
    public void rangeIsSentAsTwoBoundsJoinedByAnd() throws Exception {
        HashMap<String, String> vars = new HashMap<>();
        vars.put(WhereItem.SINGLE, "10");
        vars.put(WhereItem.TO, "20");
        JSONArray clause = new WhereItem(field("price", "numeric"), AdvancedSearchCondition.RANGE, vars, "or").getWhereClauseItem();
        assertEquals("[{\"fieldId\":\"price\",\"operator\":\">=\",\"value\":\"10\",\"comparator\":\"AND\"},"
                + "{\"fieldId\":\"price\",\"operator\":\"<=\",\"value\":\"20\",\"comparator\":\"OR\"}]", clause.toString());
    }

    @Test
    public void operatorsAndDistanceValuesAsTheServerReadsThem() throws Exception {
        assertEquals("{\"fieldId\":\"name\",\"operator\":\"notContains\",\"comparator\":\"AND\",\"value\":\"Dock\"}",
                new WhereItem(field("name", "text"), AdvancedSearchCondition.DOES_NOT_CONTAIN, "Dock", "and")
                        .getWhereClauseItem().get(0).toString());
        // a distance in kilometres (decimal comma allowed) is sent in miles as "lat,lon:miles"
        HashMap<String, String> vars = new HashMap<>();
        vars.put(WhereItem.LOCATION, "40.7128,-74.006");
        vars.put(WhereItem.DISTANCE, "16,09344");
        vars.put(WhereItem.DISTANCE_UNIT, "Kilometers");
        WhereItem near = new WhereItem(field("location", "location"), AdvancedSearchCondition.WITHIN_X_MILES, vars, "AND");
        assertEquals("within", near.getWhereClauseItem().getJSONObject(0).getString("operator"));
        assertEquals("40.712800,-74.006000:10.0", near.getWhereClauseItem().getJSONObject(0).getString("value"));
        vars.put(WhereItem.DISTANCE_UNIT, "Miles");
        assertEquals("40.712800,-74.006000:16.09344", near.getWhereClauseItem().getJSONObject(0).getString("value"));
    }

    @Test
    public void readinessRules() {
        WhereItem any = new WhereItem(field("name", "text"), AdvancedSearchCondition.DEFAULT_VALUE, "x", "AND");
        assertFalse(any.isFullReady());
        assertFalse(any.isReadyForSearch(false));
        // when only required items are checked, an optional empty one passes and a required empty one doesn't
        WhereItem empty = new WhereItem(field("name", "text"), AdvancedSearchCondition.EQUALS, "", "AND");
        assertTrue(empty.isReadyForSearch(true));
        empty.setRequired(true);
        assertFalse(empty.isReadyForSearch(true));
        HashMap<String, String> range = new HashMap<>();
        range.put(WhereItem.SINGLE, "1");
        assertFalse(new WhereItem(field("price", "numeric"), AdvancedSearchCondition.RANGE, range, "AND").isFullReady());
        // a distance search is ready without its unit, but not full
        HashMap<String, String> vars = new HashMap<>();
        vars.put(WhereItem.LOCATION, "1,2");
        vars.put(WhereItem.DISTANCE, "5");
        WhereItem near = new WhereItem(field("location", "location"), AdvancedSearchCondition.BEYOND_X_MILES, vars, "AND");
        assertTrue(near.isReadyForSearch(false));
        assertFalse(near.isFullReady());
        assertTrue(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", "AND").isServiceItem());
    }
}
