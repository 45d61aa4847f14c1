package com.solrafen.snappii.database.query;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.database.relationship.RelationshipUtils;
import com.solrafen.snappii.values.SValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Writes queries the way the server reads them: where items as {"fieldId","operator","value",
 * "comparator"} (brackets as {"operator":"(" | ")","comparator"}) and sort options as
 * {"fieldId","direction"}.
 */
public abstract class DataQueryFormatter {

    public static JSONArray formatSortClause(SelectDataQuery query) throws JSONException {
        JSONArray result = new JSONArray();
        for (SortOption option : query.getSortOptions()) {
            if (option.isChecked()) {
                result.put(new JSONObject().put("fieldId", option.getFieldId()).put("direction", option.getSortType()));
            }
        }
        return result;
    }

    /**
     * The query's where items, after the clause that keeps only the children of its parent row.
     */
    public static JSONArray formatWhereClauses(DataQueryWithWhere query) throws JSONException {
        List<WhereItem> items = new ArrayList<>(getParentWhereItems(query));
        List<WhereItem> whereItems = query.getWhereItems();
        if (!items.isEmpty() && !whereItems.isEmpty()) {
            items.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", WhereItem.COMPARATOR_AND));
            items.addAll(whereItems);
            items.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", WhereItem.COMPARATOR_AND));
        } else {
            items.addAll(whereItems);
        }
        JSONArray result = new JSONArray();
        for (WhereItem item : items) {
            if (item.isServiceItem()) {
                result.put(new JSONObject()
                        .put("operator", item.getCondition() == AdvancedSearchCondition.LEFT_BRACKET ? "(" : ")")
                        .put("comparator", item.getComparator().toUpperCase()));
            } else {
                JSONArray clause = item.getWhereClauseItem();
                for (int i = 0; i < clause.length(); i++) {
                    result.put(clause.get(i));
                }
            }
        }
        return result;
    }

    // the same filter as LocalImplementation's filter for a parent row
    private static List<WhereItem> getParentWhereItems(DataQueryWithWhere query) {
        DatasourceItem parent = query.getParentDataSourceItem();
        Config config = SnappiiApplication.getConfig();
        if (!DatasourceItem.isItemValid(parent) || config == null) {
            return Collections.emptyList();
        }
        Relationship relationship = RelationshipUtils.getCommonRelationship(
                config.getDataSourceById(query.getDataSourceId()), config.getDataSourceById(parent.getDataSourceId()));
        if (relationship == null) {
            return Collections.emptyList();
        }
        SValue parentValue = parent.getValues().get(relationship.getParentIdField());
        String parentIdValue = parentValue != null ? parentValue.getTextValue() : parent.getRawValues().get(relationship.getParentIdField());
        DataField childField = new DataField();
        childField.setId(relationship.getChildIdField());
        List<WhereItem> items = new ArrayList<>();
        if (relationship.getType() != Relationship.Type.MANY_TO_MANY) {
            items.add(new WhereItem(childField, AdvancedSearchCondition.EQUALS, parentIdValue, WhereItem.COMPARATOR_AND));
            return items;
        }
        SelectDataQuery junctionQuery = new SelectDataQuery();
        junctionQuery.setDataSourceId(relationship.getJunctionTableId());
        DataField currentField = new DataField();
        currentField.setId("currentId");
        junctionQuery.setWhereItems(Collections.singletonList(
                new WhereItem(currentField, AdvancedSearchCondition.EQUALS, parentIdValue, WhereItem.COMPARATOR_AND)));
        items.add(new WhereItem(null, AdvancedSearchCondition.LEFT_BRACKET, "", WhereItem.COMPARATOR_AND));
        try {
            for (DatasourceItem junctionItem : DataSourceManager.getInstance().selectSync(junctionQuery).getItems()) {
                items.add(new WhereItem(childField, AdvancedSearchCondition.EQUALS,
                        junctionItem.getRawValues().get("relatedId"), WhereItem.COMPARATOR_OR));
            }
        } catch (Exception e) {
            Timber.e(e, "Many to many filtering");
        }
        if (items.size() == 1) {
            // no related rows: a key that matches nothing
            DataField keyField = new DataField();
            keyField.setId(DataField.SNAPPII_PRIMARY_KEY_FILED_ID);
            items.add(new WhereItem(keyField, AdvancedSearchCondition.EQUALS, "", WhereItem.COMPARATOR_AND));
        }
        items.add(new WhereItem(null, AdvancedSearchCondition.RIGHT_BRACKET, "", WhereItem.COMPARATOR_AND));
        return items;
    }
}
