package com.solrafen.snappii.utils;

import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DataSource;
import com.solrafen.snappii.utils.DataSourceEnums.AggregateFunctionType;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;

/**
 * One aggregate over a data source field: its type, the field it reads (affectedField) and the
 * name of the column that carries the result (fieldName). Written for the server as "TYPE:field".
 */
public class AggregateFunction implements Serializable {

    private static final long serialVersionUID = 2306474925016384231L;

    private final AggregateFunctionType functionType;
    private final String affectedField;
    private final String fieldName;

    public AggregateFunction(AggregateFunctionType functionType, String affectedField, String fieldName) {
        this.functionType = functionType == null ? AggregateFunctionType.NONE : functionType;
        this.affectedField = affectedField == null ? "" : affectedField;
        this.fieldName = StringUtils.isEmpty(fieldName) ? this.affectedField : fieldName;
    }

    public static AggregateFunction none() {
        return new AggregateFunction(AggregateFunctionType.NONE, "", "");
    }

    /**
     * Reads "TYPE" or "TYPE:field" (case-insensitive type, e.g. "last", "SUM:price"); blank or
     * unknown text gives none().
     */
    public static AggregateFunction fromString(String value) {
        if (StringUtils.isBlank(value)) {
            return none();
        }
        String type = StringUtils.substringBefore(value, ":").trim();
        String field = value.contains(":") ? StringUtils.substringAfter(value, ":").trim() : "";
        return new AggregateFunction(AggregateFunctionType.fromValue(type), field, field);
    }

    public String getAffectedField() {
        return affectedField;
    }

    public String getFieldName() {
        return fieldName;
    }

    /**
     * The data field type of the result: numeric for counts and arithmetic, the affected field's
     * type for FIRST and LAST, null when that field is unknown.
     */
    public String getFieldType(DataSource dataSource) {
        switch (functionType) {
            case COUNT:
            case SUM:
            case AVG:
            case MIN:
            case MAX:
                return DataField.DATAFIELD_TYPE_NUMERIC;
            default:
                DataField field = dataSource == null ? null : (DataField) dataSource.getFields().get(affectedField);
                return field == null ? null : field.getFieldType();
        }
    }

    public AggregateFunctionType getFunctionType() {
        return functionType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AggregateFunction that = (AggregateFunction) o;
        return functionType == that.functionType && affectedField.equals(that.affectedField) && fieldName.equals(that.fieldName);
    }

    @Override
    public int hashCode() {
        int result = functionType.hashCode();
        result = 31 * result + affectedField.hashCode();
        result = 31 * result + fieldName.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return functionType.name() + ":" + affectedField;
    }
}
