package com.solrafen.snappii.config;

import com.google.gson.JsonParser;
import com.solrafen.snappii.utils.DataSourceEnums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** The actions a form's submit runs, as the config describes them. */
@RunWith(RobolectricTestRunner.class)
public class FormActionParserTest {

    private static FormAction parse(String json) {
        return FormActionParser.getFromJsonObject(JsonParser.parseString(json).getAsJsonObject());
    }

    @Test
    public void dataSourceActionTakesOnlyTheSettingsItsFlagsTurnOn() {
        FormAction on = parse("{\"actionType\":\"submitByDatasource\",\"useDataSources\":1,\"dataSourceId\":7,"
                + "\"addToDatasource\":1,\"multipleAdding\":1,\"useCommandMode\":1,\"command\":\"cmd\","
                + "\"submissionType\":\"Update\",\"fillFormFrom\":\"dataSource\",\"aggregateFunction\":\"SUM:price\"}");
        assertEquals(7, on.getDataSourceId());
        assertTrue(on.isMultipleAdding());
        assertEquals("cmd", on.getCommand());
        assertEquals(DataSourceEnums.SubmissionType.UPDATE, on.getSubmissionType());
        assertEquals(DataSourceEnums.FillFormFrom.DATA_SOURCE, on.getFillFormFrom());
        assertEquals("price", on.getAggregateFunction().getAffectedField());
        FormAction off = parse("{\"actionType\":\"submitToSecondaryDatasource\",\"useDataSources\":0,\"dataSourceId\":7,"
                + "\"addToDatasource\":0,\"multipleAdding\":1,\"command\":\"cmd\"}");
        assertNotEquals(7, off.getDataSourceId());
        assertFalse(off.isMultipleAdding());
        assertNull(off.getCommand());
        assertEquals(DataSourceEnums.SubmissionType.ADD, off.getSubmissionType());
        assertEquals(DataSourceEnums.FillFormFrom.NONE, off.getFillFormFrom());
    }

    @Test
    public void serverRequestAndNetworkDriverActions() {
        FormAction json = parse("{\"actionType\":\"serverRequest\",\"methodType\":\"POST\",\"url\":\"http://h/x\",\"parametersFormat\":\"JSON\"}");
        assertEquals("POST", json.getMethodType());
        assertEquals("http://h/x", json.getUrl());
        assertEquals("JSON", json.getParametersFormat());
        assertEquals("Name/value pairs", parse("{\"actionType\":\"serverRequest\",\"parametersFormat\":\"XML\"}").getParametersFormat());
        assertEquals(FormAction.ACTION_TYPE_EMAIL, parse("{\"actionType\":\"networkDrivers\"}").getActionType());
    }

    @Test
    public void repeatedActionsRunOnce() {
        String toSites = "{\"actionType\":\"submitByDatasource\",\"useDataSources\":1,\"dataSourceId\":1}";
        List<FormAction> actions = new ArrayList<>(Arrays.asList(parse(toSites), parse("{\"actionType\":\"submit\"}"),
                parse(toSites), parse(toSites.replace("1}", "2}")), parse(toSites.replace("1}", "1,\"addToDatasource\":1,\"multipleAdding\":1}"))));
        FormActionParser.removeDoubleAction(actions);
        assertEquals(4, actions.size()); // the one that adds many rows differs
        assertEquals(Arrays.asList(1, 0, 2), Arrays.asList(actions.get(0).getDataSourceId(),
                actions.get(1).getDataSourceId(), actions.get(2).getDataSourceId()));
        assertTrue(actions.get(3).isMultipleAdding());
    }
}
