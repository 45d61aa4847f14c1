package com.solrafen.snappii.values;

import com.solrafen.snappii.config.controls.Business;

/**
 * A business (place) shown by a nearby item or review list.
 */
public class SBusinessValue extends SValue {
    private static final long serialVersionUID = 1L;

    private transient Business business;

    public SBusinessValue() {
    }

    @Override
    public SBusinessValue clone(String controlId) {
        return (SBusinessValue) super.clone(controlId);
    }

    public Business getBusiness() {
        return business;
    }

    public void setBusiness(Business business) {
        this.business = business;
    }
}
