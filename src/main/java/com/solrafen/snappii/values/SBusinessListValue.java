package com.solrafen.snappii.values;

/**
 * A list of businesses (nearby, search, favorites) and the text it searches for.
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
