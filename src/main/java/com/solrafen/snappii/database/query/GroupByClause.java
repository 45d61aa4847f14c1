package com.solrafen.snappii.database.query;

import com.solrafen.snappii.database.DataField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The fields a select groups its rows by; the local store groups by the first one.
 */
public class GroupByClause implements Serializable {

    private static final long serialVersionUID = 5063924003512739201L;

    private final ArrayList<DataField> fields = new ArrayList<>();

    public void addField(DataField field) {
        fields.add(field);
    }

    public List<DataField> getFields() {
        return fields;
    }
}
