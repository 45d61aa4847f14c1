package com.solrafen.snappii.values;

/**
 * The categories of a nearby button.
 */
public class SListCategoriesValue extends SValue {
    private static final long serialVersionUID = 1L;

    public SListCategoriesValue() {
    }

    @Override
    public SListCategoriesValue clone(String controlId) {
        return (SListCategoriesValue) super.clone(controlId);
    }
}
