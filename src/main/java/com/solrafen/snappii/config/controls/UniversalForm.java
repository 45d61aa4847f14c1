package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.SubmitConfirmationSettings;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.Collection;
import java.util.List;

/**
 * A form: pages of inputs with its submit actions, submit buttons and messages, and what happens
 * after a submit.
 */
public interface UniversalForm extends Control, ServerFilteredControl {

    enum ActionAfterSubmit {
        NONE, CLOSE, CLEAR, RESET
    }

    enum FrameType {
        FULLSCREEN_VIEW, FRAMED_VIEW, BUTTON_VIEW, FIXED_VIEW
    }

    enum FormReportSharingMode {
        NONE, ALWAYS, BY_INPUT_CHOICE
    }

    ActionAfterSubmit getActionAfterSubmit();

    List<FormAction> getActions();

    @Deprecated
    void setActions(List<FormAction> actions);

    AutoFillSettings getAutoFillSettings();

    String getBooleanInputForChoiceId();

    Collection<Integer> getConnectedDatasources();

    FormAction getDataSourceAction();

    FormAction getEmailAction();

    FormReportSharingMode getFormReportSharingMode();

    FrameType getFrameType();

    void setFrameType(FrameType frameType);

    Integer getFreeSubmissionsLimit();

    String getPdfTemplate();

    SubmitConfirmationSettings getPopupSettings();

    String getReportDialogText();

    List<SortOption> getServerSortOptions();

    String getSubmitButtonLabel();

    int getSubmitButtonType();

    String getSubmitStartedMessage();

    String getSuccessfulSubmitMessage();

    ServerSearchConditions getUpdateActionServerFilter();

    boolean isAllowUserChooseFormat();

    boolean isCalculator();

    boolean isEnableFormReportSharing();

    boolean isPercent();

    boolean isShowClearButton();

    boolean isShowMessages();

    boolean isShowResetButton();

    boolean isShowSubmitButton();

    boolean isSubmitButtonOnEachPage();

    boolean isUseInvisibleFormMode();

    boolean isViewAsPdf();
}
