package com.solrafen.snappii.config.controls;

import java.util.Collections;
import java.util.List;

/**
 * A button or tab that opens a page of its own controls ("controls", or "controlPages" with
 * "pagination":1).
 */
public class CustomButton extends SnappiiButton implements AvailableForSubscribers {

    private boolean availableForSubscribersOnly;

    public CustomButton(Control control) {
        super(control);
    }

    /**
     * Controls given without pages ("controls") make one page.
     */
    @Override
    public List<SnappiiPage> getPages() {
        List<SnappiiPage> pages = super.getPages();
        if (pages == null && getControls() != null) {
            pages = Collections.singletonList(new SnappiiPage(getTitle(), getControls()));
            setPages(pages);
        }
        return pages;
    }

    @Override
    public boolean isAvailableForSubscribersOnly() {
        return availableForSubscribersOnly;
    }

    public void setAvailableForSubscribersOnly(boolean availableForSubscribersOnly) {
        this.availableForSubscribersOnly = availableForSubscribersOnly;
    }
}
