package com.solrafen.snappii.ui.view.advanced.list.view;

/**
 * The toolbar of a list whose header panel is hidden
 */
public class NoToolbarView extends ToolbarViewWrapper {

    private int mode;

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void toolbarUpdate() {
    }
}
