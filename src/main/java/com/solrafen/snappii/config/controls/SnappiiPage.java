package com.solrafen.snappii.config.controls;

import java.util.List;

/**
 * One page of a form: its title and controls.
 */
public class SnappiiPage {

    private String title = "";
    private List<Control> controls;
    private boolean visible = true;

    public SnappiiPage() {
    }

    public SnappiiPage(String title, List<Control> controls) {
        this.title = title;
        this.controls = controls;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Control> getControls() {
        return controls;
    }

    @SuppressWarnings("unchecked")
    public void setControls(List controls) {
        this.controls = controls;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
