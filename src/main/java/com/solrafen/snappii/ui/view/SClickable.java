package com.solrafen.snappii.ui.view;

/**
 * A view whose clicks run the control's button actions through the form.
 */
public interface SClickable {
    void setSButtonClickListener(SButtonListener listener);
}
