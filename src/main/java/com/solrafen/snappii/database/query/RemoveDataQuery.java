package com.solrafen.snappii.database.query;

import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.relationship.Relationship;
import com.solrafen.snappii.database.relationship.RelationshipUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RemoveDataQuery extends DataQueryWithWhere {

    private static final long serialVersionUID = -5297012357745296618L;

    public RemoveDataQuery() {
    }

    /**
     * Removes the rows that the select picks.
     */
    public RemoveDataQuery(SelectDataQuery query) {
        setDataSourceId(query.getDataSourceId());
        setWhereItems(query.getWhereItems());
        setParentDataSourceItem(query.getParentDataSourceItem());
    }

    /**
     * Removes the rows of dataSourceId that belong to the enclosing row through their relationship.
     */
    public static RemoveDataQuery createForChildren(int dataSourceId, String enclosingDataSourceId, String enclosingPrimaryKey) {
        RemoveDataQuery query = new RemoveDataQuery();
        query.setDataSourceId(dataSourceId);
        Relationship relationship = RelationshipUtils.getCommonRelationship(dataSourceId, Integer.parseInt(enclosingDataSourceId));
        // without a relationship no row belongs to the enclosing one: the key matches nothing
        DataField childField = new DataField();
        childField.setId(relationship != null ? relationship.getChildIdField() : DataField.SNAPPII_PRIMARY_KEY_FILED_ID);
        List<WhereItem> whereItems = new ArrayList<>();
        whereItems.add(new WhereItem(childField, AdvancedSearchCondition.EQUALS,
                relationship != null ? enclosingPrimaryKey : "", WhereItem.COMPARATOR_AND));
        query.setWhereItems(whereItems);
        return query;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("operation", "delete");
        json.put("datasourceId", getDataSourceId());
        json.put("whereClause", new JSONObject().put("where", formatWhereClauses()));
        return json;
    }
}
