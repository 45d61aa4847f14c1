package com.solrafen.snappii.ui.view.advanced.list.view;

/**
 * What a list row offers besides its cell: nothing, edit/delete buttons or a check box
 */
public enum CellViewState {
    NONE,
    EDIT,
    DELETE,
    EDIT_AND_DELETE,
    SELECTION
}
