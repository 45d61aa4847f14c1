package com.solrafen.snappii.utils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The aggregate functions of a grouped select, keyed by the name of the result column.
 */
public class Aggregates implements Serializable {

    private static final long serialVersionUID = -4871630290470527131L;

    private final LinkedHashMap<String, AggregateFunction> aggregateFunctions = new LinkedHashMap<>();

    public void addAggregateFunction(AggregateFunction function) {
        aggregateFunctions.put(function.getFieldName(), function);
    }

    public Map<String, AggregateFunction> getAggregateFunctions() {
        return aggregateFunctions;
    }

}
