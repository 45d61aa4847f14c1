package com.solrafen.snappii.interfaces;

import com.solrafen.snappii.values.SValue;

import java.util.HashMap;
import java.util.List;

/**
 * A control whose data is filtered by the values of other fields (variables written as
 * &lt;FieldName&gt;). Filter values are kept per form key.
 */
public interface ServerFilteredControl {
    void clearFilterValues();

    HashMap<String, SValue> getFilterValues(String filterName);

    List<String> getFilterVariables();

    boolean isFilterReady(String filterName);

    void setFilterValues(HashMap<String, SValue> values, String filterName);
}
