package com.solrafen.snappii.values;

import com.solrafen.snappii.database.DatasourceItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The values of a form (or of a table row, a frame, a selection result): one SValue per control id,
 * in the order they were added. mode: 0 view, 1 add, 2 edit of its data-source item.
 */
public class SFormValue extends SValue {
    private static final long serialVersionUID = 1L;

    /** False while the form is left: formulas are not recalculated then. */
    public boolean needRecalculate = true;
    private List<SValue> values = new ArrayList<>();
    private DatasourceItem datasourceItem;
    private String key;
    private int mode;
    private String parentControlId;

    public SFormValue() {
    }

    public SFormValue(String controlId) {
        super(controlId);
    }

    public void addControlValue(SValue value) {
        if (value == null) {
            return;
        }
        for (int i = 0; i < values.size(); i++) {
            if (equalIds(values.get(i).getControlId(), value.getControlId())) {
                values.set(i, value);
                return;
            }
        }
        values.add(value);
    }

    public void addControlValues(Collection values) {
        if (values == null) {
            return;
        }
        for (Object value : values) {
            addControlValue((SValue) value);
        }
    }

    public void clearValues() {
        values.clear();
    }

    @Override
    public SFormValue clone(String controlId) {
        SFormValue value = (SFormValue) super.clone(controlId);
        value.values = new ArrayList<>();
        for (SValue v : values) {
            value.values.add(v.clone(v.getControlId()));
        }
        value.needRecalculate = true;
        return value;
    }

    public boolean containsValueForControl(String controlId) {
        return getValueByControlId(controlId) != null;
    }

    public DatasourceItem getDatasourceItem() {
        return datasourceItem;
    }

    public String getKey() {
        return key;
    }

    public int getMode() {
        return mode;
    }

    public String getParentControlId() {
        return parentControlId;
    }

    @Override
    public String getTextValue() {
        return toString();
    }

    public SValue getValueByControlId(String controlId) {
        for (SValue value : values) {
            if (equalIds(value.getControlId(), controlId)) {
                return value;
            }
        }
        return null;
    }

    /**
     * @param deep also look into nested forms (frames, rows) and then up the parent forms
     */
    public SValue getValueByControlId(String controlId, boolean deep) {
        SValue value = deep ? findInTree(controlId) : getValueByControlId(controlId);
        if (value == null && deep && getParentValue() != null) {
            value = getParentValue().getValueByControlId(controlId, true);
        }
        return value;
    }

    public List<SValue> getValues() {
        return values;
    }

    @Override
    public boolean isEmpty() {
        for (SValue value : values) {
            if (!value.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void setDatasourceItem(DatasourceItem datasourceItem) {
        this.datasourceItem = datasourceItem;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setParentControlId(String parentControlId) {
        this.parentControlId = parentControlId;
    }

    /**
     * The non-empty values' texts joined with ", " (a table row's summary).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (SValue value : values) {
            if (value instanceof SFormValue || value.isEmpty()) {
                continue;
            }
            String text = value.getTextValue();
            if (text == null || text.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(text);
        }
        return sb.toString();
    }

    private static boolean equalIds(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private SValue findInTree(String controlId) {
        SValue value = getValueByControlId(controlId);
        if (value != null) {
            return value;
        }
        for (SValue v : values) {
            if (v instanceof SFormValue) {
                value = ((SFormValue) v).findInTree(controlId);
                if (value != null) {
                    return value;
                }
            }
        }
        return null;
    }
}
