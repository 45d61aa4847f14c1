package com.solrafen.snappii.config;

import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.Utils;

/**
 * Builds the data-source action of an advanced control's add (1) or edit (2) form.
 */
public abstract class AdvancedControlAction {

    public static final int ADD = 1;
    public static final int UPDATE = 2;

    public static FormAction from(AdvancedControl control, int mode) {
        FormAction action = new FormAction(FormAction.ACTION_TYPE_DATA_SOURCE);
        action.setGuid(Utils.guid());
        action.setDataSourceId(control.getDataSourceId());
        action.setSubmissionType(mode == ADD ? DataSourceEnums.SubmissionType.ADD : DataSourceEnums.SubmissionType.UPDATE);
        return action;
    }
}
