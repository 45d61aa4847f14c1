package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.values.SValue;

/**
 * A view that shows a control of the form: it carries the control id and shows and edits the control's value.
 */
public interface SView {
    String getControlId();

    void setControlId(String controlId);

    SValue getValue();

    void setValue(SValue value);

    boolean isViewEnabled();

    void setViewEnabled(boolean enabled);

    boolean isVisible();

    void setVisible(boolean visible);

    void setSViewListener(SViewListener listener);
}
