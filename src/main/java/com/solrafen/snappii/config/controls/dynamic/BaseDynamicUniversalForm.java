/*
 * Supplies neutral answers for most of the universal form contract: null, empty, false or fixed
 * defaults. It leaves to subclasses the constraints, the control lookup, the id, the type, the
 * frame, the view type, the theme and the server filter for update actions. getControlView turns
 * the subclass's numeric view type into a view, and the setters here discard their input, so a
 * subclass that needs state must override both the setter and its getter.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.SubmitConfirmationSettings;
import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.AutoFillSettings;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.Formula;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.values.SValue;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class BaseDynamicUniversalForm implements UniversalForm {
    /**
     * Many defaults in this class are null rather than empty values, so callers must check for
     * null before using them.
     */
    public UniversalForm.ActionAfterSubmit getActionAfterSubmit() {
        return null;
    }

    public List<FormAction> getActions() {
        // The returned list cannot be changed, so adding to it throws
        // UnsupportedOperationException; a subclass that collects actions has to override this
        // method.
        return Collections.emptyList();
    }

    public AdSettings getAdSettings() {
        return null;
    }

    public UserTypeSettings getAllowedUserTypes() {
        // By default every user type may use the form.
        return UserTypeSettings.ALL;
    }

    public AutoFillSettings getAutoFillSettings() {
        return null;
    }

    public String getBooleanInputForChoiceId() {
        return null;
    }

    public abstract List getConstraints();

    public abstract Control getControlByControlId(String controlId);

    public abstract String getControlId();

    public abstract ControlType getControlType();

    public String getControlTypeConfig() {
        return "";
    }

    public List<Control> getControls() {
        return null;
    }

    public String getCustomFontName() {
        return null;
    }

    public String getCustomFontStyle() {
        return null;
    }

    public FormAction getDataSourceAction() {
        return null;
    }

    public UniversalForm.FrameType getFrameType() {
        return null;
    }

    public String getImageUrl() {
        return "";
    }

    public String getLabel() {
        return null;
    }

    public String getLinkedControlId() {
        return null;
    }

    public List<SnappiiPage> getPages() {
        return null;
    }

    public String getPdfTemplate() {
        return null;
    }

    public Formula getViewingFormula() {
        return null;
    }

    public Control getWrappedControl() {
        return null;
    }

    public boolean isAutoMoveIfHidden() {
        return false;
    }

    public boolean isCalculator() {
        return false;
    }

    public boolean isControlContainer() {
        return false;
    }

    public boolean isPercent() {
        return false;
    }

    public boolean isSharingEnabled() {
        return false;
    }

    public abstract SnappiiFrame getFrame();

    public abstract int getControlViewType();

    public abstract ButtonTheme getTheme();

    /**
     * Maps 0 to TAB and 2 to DETAIL_VIEW; 1 and every other value give BUTTON. For example, a view
     * type of 1 falls past both checks and returns BUTTON, and a view type of 5 also returns
     * BUTTON.
     */
    public Control.ControlView getControlView() {
        int controlViewType = getControlViewType();
        if (controlViewType == 0) {
            return Control.ControlView.TAB;
        }
        if (controlViewType != 1) {
            return controlViewType != 2 ? Control.ControlView.BUTTON : Control.ControlView.DETAIL_VIEW;
        }
        return Control.ControlView.BUTTON;
    }

    public String getName() {
        return "";
    }

    public String getTitle() {
        return "";
    }

    public Integer getFreeSubmissionsLimit() {
        return null;
    }

    public Collection<Integer> getConnectedDatasources() {
        return null;
    }

    public FormAction getEmailAction() {
        return null;
    }

    public List<SortOption> getServerSortOptions() {
        return null;
    }

    public abstract ServerSearchConditions getUpdateActionServerFilter();

    public boolean isShowSubmitButton() {
        return false;
    }

    public boolean isShowResetButton() {
        return false;
    }

    public boolean isShowClearButton() {
        return false;
    }

    public String getSubmitButtonLabel() {
        return null;
    }

    public int getSubmitButtonType() {
        // Defaults to the plain submit button type constant of UniversalFormControl.
        return UniversalFormControl.SUBMIT_BUTTON_SUBMIT;
    }

    public boolean isSubmitButtonOnEachPage() {
        return false;
    }

    public boolean isShowMessages() {
        return false;
    }

    public String getSubmitStartedMessage() {
        return null;
    }

    public String getSuccessfulSubmitMessage() {
        return null;
    }

    public boolean isFilterReady(String filterName) {
        // By default no filter ever counts as ready, whatever name is asked for.
        return false;
    }

    public String getTableInputId() {
        return null;
    }

    /**
     * Does nothing, so getFilterValues still returns null after this is called.
     */
    public void setFilterValues(HashMap<String, SValue> values, String filterName) {
    }

    public HashMap<String, SValue> getFilterValues(String filterName) {
        return null;
    }

    public void clearFilterValues() {
    }

    public List<String> getFilterVariables() {
        return null;
    }

    public Formula getEnablingFormula() {
        return null;
    }

    /**
     * Ignored; getFrameType keeps returning null.
     */
    public void setFrameType(UniversalForm.FrameType frameType) {
    }

    public boolean isViewAsPdf() {
        return false;
    }

    public UniversalForm.FormReportSharingMode getFormReportSharingMode() {
        return UniversalForm.FormReportSharingMode.NONE;
    }

    public String getReportDialogText() {
        return null;
    }

    public boolean isEnableFormReportSharing() {
        return false;
    }

    public SubmitConfirmationSettings getPopupSettings() {
        return null;
    }

    public boolean isUseInvisibleFormMode() {
        return false;
    }

    public boolean isAllowUserChooseFormat() {
        return false;
    }

    /**
     * Discards the given list; getActions is unaffected.
     */
    @Deprecated
    public void setActions(List<FormAction> actions) {
    }
}
