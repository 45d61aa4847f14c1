package com.solrafen.snappii.ui.view.form;

import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.values.SFormValue;

import java.io.Serializable;

/**
 * The value that a form opened for a result (a table row editor, a table selection, a list or card picker...)
 * returned, with the action it was opened for and the arguments it was opened with.
 */
public class FormResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public final SFormValue resultValue;
    public final NavigationAction resultNavigationAction;
    public String tableId;
    public Integer position;
    public String parentControlId;

    public FormResult(SFormValue resultValue, NavigationAction resultNavigationAction) {
        this.resultValue = resultValue;
        this.resultNavigationAction = resultNavigationAction;
    }
}
