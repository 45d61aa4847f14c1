package com.solrafen.snappii.values;

/**
 * A count input's number, with the primary key of the data-source item (shopping cart row) it
 * counts.
 */
public class SCountValue extends SNumericValue {
    private static final long serialVersionUID = 1L;

    private String dsItemPrimaryKey;

    public SCountValue() {
    }

    public SCountValue(String controlId) {
        super(controlId);
    }

    @Override
    public SCountValue clone(String controlId) {
        return (SCountValue) super.clone(controlId);
    }

    public String getDsItemPrimaryKey() {
        return dsItemPrimaryKey;
    }

    public void setDSItemPrimaryKey(String dsItemPrimaryKey) {
        this.dsItemPrimaryKey = dsItemPrimaryKey;
    }
}
