package com.solrafen.snappii.ui.view.draganddrop;

/**
 * Told of items removed by dragging them out of the list; the sort list removes none.
 */
public interface RemoveListener {
}
