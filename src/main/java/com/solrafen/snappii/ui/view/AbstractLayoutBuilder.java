package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.interfaces.HasLinkedLabel;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * What the layout builders share: which controls get a view, and the links from buttons to their labels.
 */
public abstract class AbstractLayoutBuilder implements LayoutBuilder {

    /** A control limited to some user types shows only to a user of one of them. */
    protected boolean checkButtonOnAllowed(Control control) {
        UserTypeSettings settings = control.getAllowedUserTypes();
        if (settings == null || settings == UserTypeSettings.ALL) {
            return true;
        }
        UserLoginInfo userInfo = SnappiiApplication.getInstance().getUserInfo();
        String userType = userInfo != null && StringUtils.isNotBlank(userInfo.getUserType())
                ? userInfo.getUserType() : "anonymous";
        return settings.isTypeAllowed(userType);
    }

    protected boolean isInvisibleControl(Control control) {
        return control.getControlType() == ControlType.INVISIBLE;
    }

    /** Gives each view that has a linked label the label's view. */
    protected void linkViews(Map<String, SView> views) {
        Config config = SnappiiApplication.getConfig();
        for (Map.Entry<String, SView> entry : views.entrySet()) {
            if (!(entry.getValue() instanceof HasLinkedLabel)) {
                continue;
            }
            Control control = config.getControlById(entry.getKey());
            String labelId = control != null ? control.getLinkedControlId() : null;
            if (StringUtils.isNotBlank(labelId) && views.containsKey(labelId)) {
                ((HasLinkedLabel) entry.getValue()).setLinkedLabel(views.get(labelId));
            }
        }
    }
}
