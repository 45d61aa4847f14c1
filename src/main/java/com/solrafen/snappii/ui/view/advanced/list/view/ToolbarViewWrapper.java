package com.solrafen.snappii.ui.view.advanced.list.view;

/**
 * The toolbar of a list; modes: 0 normal, 1 share, 2 edit, 3 deselect all, 4 select all, 5 no items
 */
public abstract class ToolbarViewWrapper {

    public abstract int getMode();

    public abstract void setMode(int mode);

    public abstract void toolbarUpdate();
}
