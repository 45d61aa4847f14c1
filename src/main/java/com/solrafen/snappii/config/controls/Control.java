package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.ui.view.Constraint;

import java.util.List;

/**
 * A control of the app config: a tab, a button, a form input or a whole form.
 */
public interface Control {

    enum ControlView {
        TAB, BUTTON, DETAIL_VIEW
    }

    AdSettings getAdSettings();

    UserTypeSettings getAllowedUserTypes();

    List<Constraint> getConstraints();

    Control getControlByControlId(String controlId);

    String getControlId();

    ControlType getControlType();

    String getControlTypeConfig();

    @Deprecated
    ControlView getControlView();

    int getControlViewType();

    List<Control> getControls();

    String getCustomFontName();

    String getCustomFontStyle();

    Formula getEnablingFormula();

    SnappiiFrame getFrame();

    String getImageUrl();

    String getLabel();

    String getLinkedControlId();

    String getName();

    List<SnappiiPage> getPages();

    String getTableInputId();

    ButtonTheme getTheme();

    String getTitle();

    Formula getViewingFormula();

    Control getWrappedControl();

    boolean isAutoMoveIfHidden();

    boolean isControlContainer();

    boolean isSharingEnabled();
}
