/*
 * Builds FormAction objects from JSON action descriptions and removes repeated actions from a
 * list. The three private getters read one key each, and a missing key falls back to false, -1 or
 * an empty string. getFromJsonObject always sets a fresh guid and the action type. It then reads
 * the extra fields that belong to that type. removeDoubleAction is separate and works in place on
 * a list the caller already holds.
 */
package com.solrafen.snappii.config;

import com.google.gson.JsonObject;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.Utils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class FormActionParser {

    /**
     * A flag is set only when the key is present and its value reads as the integer 1; 0, 2 or a
     * missing key all give false.
     */
    private static boolean getBooleanFieldOfJson(JsonObject obj, String key) {
        return obj.get(key) != null && obj.get(key).getAsInt() == 1;
    }

    /**
     * A missing key yields -1, so callers can tell "absent" from a real id of 0.
     */
    private static int getIntegerFieldOfJson(JsonObject obj, String key) {
        return obj.get(key) != null ? obj.get(key).getAsInt() : -1;
    }

    /**
     * A missing key yields "" rather than null, so the action type handed to the switch below is
     * never null because of this method.
     */
    private static String getFieldOfJson(JsonObject obj, String key) {
        return obj.get(key) != null ? obj.get(key).getAsString() : "";
    }

    public static FormAction getFromJsonObject(JsonObject obj) {
        FormAction action = new FormAction();

        // Each call makes a new guid, so parsing the same JSON twice gives actions with different
        // guids.
        action.setGuid(Utils.guid());

        action.setActionType(getFieldOfJson(obj, "actionType"));

        // Only these action types get extra fields. Any other type, including "" from a missing
        // key, ends up with just the guid and the type.
        switch (action.getActionType()) {
            case "submitByDatasource":
            case "submitToSecondaryDatasource":
                // Each optional field is read only when its enabling flag is 1. Otherwise its
                // setter is never called and the action keeps its defaults.
                boolean useDataSources = getBooleanFieldOfJson(obj, "useDataSources");
                if (useDataSources) {
                    action.setDataSourceId(getIntegerFieldOfJson(obj, "dataSourceId"));
                }
                boolean addToDatasource = getBooleanFieldOfJson(obj, "addToDatasource");
                if (addToDatasource) {
                    action.setMultipleAdding(getBooleanFieldOfJson(obj, "multipleAdding"));
                }
                boolean useCommandMode = getBooleanFieldOfJson(obj, "useCommandMode");
                if (useCommandMode) {
                    action.setCommand(getFieldOfJson(obj, "command"));
                }

                // The three names may be "" when absent; turning them into enum values is left to
                // each enum's own lookup.
                String submissionTypeName = getFieldOfJson(obj, "submissionType");
                String fillFormFromName = getFieldOfJson(obj, "fillFormFrom");
                String aggregateFunctionName = getFieldOfJson(obj, "aggregateFunction");

                DataSourceEnums.SubmissionType submissionType
                        = DataSourceEnums.SubmissionType.fromValue(submissionTypeName);
                DataSourceEnums.FillFormFrom fillFormFrom
                        = DataSourceEnums.FillFormFrom.fromValue(fillFormFromName);
                AggregateFunction aggregateFunction
                        = AggregateFunction.fromString(aggregateFunctionName);

                action.setSubmissionType(submissionType);
                action.setFillFormFrom(fillFormFrom);
                action.setAggregateFunction(aggregateFunction);
                break;

            case "serverRequest":
                action.setMethodType(getFieldOfJson(obj, "methodType"));
                action.setResponseType(getFieldOfJson(obj, "responseType"));
                action.setUrl(getFieldOfJson(obj, "url"));

                // Any parametersFormat value other than "JSON" becomes "Name/value pairs".
                action.setParametersFormat(parsePropertiesFormat(obj));

                break;

            // This is the last case, so falling out of the switch without a break is harmless;
            // only the type is rewritten, and no other fields are read.
            case "networkDrivers":
                // network driver actions are handled as email actions
                action.setActionType("email");
        }

        return action;
    }

    /**
     * The match is exact and case-sensitive, so "json", "" or a missing key all give "Name/value
     * pairs".
     */
    private static String parsePropertiesFormat(JsonObject obj) {
        String parametersFormat = getFieldOfJson(obj, "parametersFormat");
        return "JSON".equals(parametersFormat) ? "JSON"
                                               : "Name/value pairs";
    }

    /**
     * Keeps the first occurrence of each action and the original order, deciding duplicates by
     * FormAction's equals and hashCode; for example, [A, B, A2] with A2 equal to A becomes [A, B].
     * The list must support Iterator.remove, which an unmodifiable list rejects with
     * UnsupportedOperationException.
     */
    public static void removeDoubleAction(List<FormAction> formActionList) {
        HashSet<FormAction> actionHashSet = new HashSet<>();

        Iterator<FormAction> iterator = formActionList.iterator();
        while (iterator.hasNext()) {
            FormAction action = iterator.next();

            if (actionHashSet.contains(action)) {
                // Removing through the iterator, not through the list, avoids a
                // ConcurrentModificationException while the loop is still running.
                iterator.remove();
            } else {
                actionHashSet.add(action);
            }
        }
    }
}
