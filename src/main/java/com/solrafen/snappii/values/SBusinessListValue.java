package com.solrafen.snappii.values;

/**
 * A list of businesses (nearby, search, favorites) and what it searches for (a nearby list: its category's id).
 */
public class SBusinessListValue extends SValue {
    private static final long serialVersionUID = 1L;

    private String query;

    public SBusinessListValue() {
    }

    @Override
    public SBusinessListValue clone(String controlId) {
        return (SBusinessListValue) super.clone(controlId);
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
