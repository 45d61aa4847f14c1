package com.solrafen.snappii.values;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The choices selected in a multiple-choice list (their labels), with the data-source items behind
 * them when the choices come from a data source. It is empty while nothing is selected.
 */
public class SListValue extends SValue {
    private static final long serialVersionUID = 1L;

    private Set<String> data = new LinkedHashSet<>();
    private Set<String> initialData;
    private Set<DatasourceItem> dataSourceItems;

    public SListValue() {
    }

    public SListValue(String controlId) {
        super(controlId);
    }

    public static SListValue createEmpty() {
        SListValue value = new SListValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SListValue clone(String controlId) {
        SListValue value = (SListValue) super.clone(controlId);
        value.data = new LinkedHashSet<>(data);
        value.initialData = initialData != null ? new LinkedHashSet<>(initialData) : null;
        value.dataSourceItems = dataSourceItems != null ? new LinkedHashSet<>(dataSourceItems) : null;
        return value;
    }

    public Set<String> getData() {
        return data;
    }

    public Set<DatasourceItem> getDataSourceItems() {
        return dataSourceItems;
    }

    /**
     * @return the choices the value was created with (from a data-source item), kept while the
     * dependent lists load
     */
    public Set<String> getInitialData() {
        return initialData;
    }

    @Override
    public String getTextValue() {
        return String.join(", ", data);
    }

    @Override
    public boolean isEmpty() {
        return super.isEmpty() && data.isEmpty();
    }

    public void setData(Set<String> data) {
        this.data = data != null ? data : new LinkedHashSet<>();
    }

    public void setDataSourceItems(Set<DatasourceItem> dataSourceItems) {
        this.dataSourceItems = dataSourceItems;
    }

    public void setInitialData(Set<String> initialData) {
        this.initialData = initialData;
    }

    @Override
    public void setTextValue(String textValue) {
        data = new LinkedHashSet<>();
        if (textValue != null) {
            for (String item : textValue.split(",")) {
                if (!item.trim().isEmpty()) {
                    data.add(item.trim());
                }
            }
        }
    }
}
