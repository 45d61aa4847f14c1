package com.solrafen.snappii.ui.view.form;

import com.solrafen.snappii.values.SValue;

/**
 * A container view (such as the multi-tab control) whose child views show values of the form that holds it;
 * the form tells it what its formulas changed.
 */
public interface ContainerDataObserver {
    void onValueChanged(SValue value);

    void onEnableChanged(String controlId, boolean enabled);

    void onVisibleChanged(String controlId, boolean visible);
}
