/*
 * Presents a form from the app config as a control that an advanced control opens, so the form's
 * content comes from the stored form while its submission behaves in a fixed way.
 * getControl(Config) finds the form by formId and keeps it as wrappedForm, then returns this
 * wrapper. Most getters forward to that form, so getControl must run before any of them.
 * Submission settings are fixed here instead: one data-source action built lazily from the
 * advanced control, closing after submit, full-screen framing, and no email, popup, sharing or
 * calculator.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.AdvancedControlAction;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.SubmitConfirmationSettings;
import com.solrafen.snappii.config.UserTypeSettings;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.AdvancedControl;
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
import com.solrafen.snappii.ui.view.Constraint;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.values.SValue;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AdvancedControlCustomForm implements UniversalForm, DynamicControl{
  /**
   * Assigned only in getControl(Config); every forwarding method dereferences it.
   */
  private UniversalForm wrappedForm;

  /**
   * Built on the first call to getActions or getDataSourceAction and reused afterwards, so both
   * methods hand out the same instance.
   */
  private FormAction formAction;
  /**
   * Transient, so Java serialization skips it and it reads back as null; building formAction then
   * needs it again.
   */
  private transient AdvancedControl advancedControl;
  private String formId;
  private DataSourceEnums.SubmissionType submissionType;
  /**
   * Taken from the advanced control when constructed, not from the wrapped form; the no-argument
   * constructor leaves it null, as it does every other field.
   */
  private List<Constraint> constraints;

  public AdvancedControlCustomForm() {
  }

  public AdvancedControlCustomForm(AdvancedControl advancedControl, String formId, DataSourceEnums.SubmissionType submissionType) {
    this.advancedControl = advancedControl;
    this.formId = formId;
    this.submissionType = submissionType;
    constraints = advancedControl.getConstraints();
  }

  /**
   * Every submission type other than ADD maps to 2, including a null submissionType.
   */
  private void initDataSourceAction() {
    formAction = AdvancedControlAction.from(advancedControl,
      submissionType == DataSourceEnums.SubmissionType.ADD ?
        AdvancedControlAction.ADD
        : AdvancedControlAction.UPDATE);
  }

  @Override
  public void clearFilterValues() {
    wrappedForm.clearFilterValues();
  }

  @Override
  public ActionAfterSubmit getActionAfterSubmit() {
    // Fixed for the wrapper: the form always closes after a submit, whatever the wrapped form is
    // set to.
    return ActionAfterSubmit.CLOSE;
  }

  @Override
  public List<FormAction> getActions() {
    // Lazy build on first use; getDataSourceAction shares the same check, so whichever runs first
    // creates the action.
    if (formAction == null) {
      initDataSourceAction();
    }
    // The list is immutable and always holds exactly this one action, in line with setActions
    // refusing replacement.
    return Collections.singletonList(formAction);
  }

  @Override
  public AdSettings getAdSettings() {
    return wrappedForm.getAdSettings();
  }

  @Override
  public UserTypeSettings getAllowedUserTypes() {
    return wrappedForm.getAllowedUserTypes();
  }

  /**
   * Null means no auto-fill for this wrapper; the wrapped form's settings are not used.
   */
  @Override
  public AutoFillSettings getAutoFillSettings() {
    return null;
  }

  @Override
  public String getBooleanInputForChoiceId() {
    return "";
  }

  @Override
  public Collection<Integer> getConnectedDatasources() {
    return wrappedForm.getConnectedDatasources();
  }

  @Override
  public List<Constraint> getConstraints() {
    return constraints;
  }

  @Override
  public Control getControl(Config config) {
    // Throws ClassCastException if the control with formId is not a UniversalForm. It returns the
    // wrapper rather than the found form, so callers keep the overridden submission settings.
    wrappedForm = (UniversalForm) config.getControlById(formId);
    return this;
  }

  @Override
  public Control getControlByControlId(String controlId) {
    return wrappedForm.getControlByControlId(controlId);
  }

  @Override
  public String getControlId() {
    return wrappedForm.getControlId();
  }

  @Override
  public ControlType getControlType() {
    return wrappedForm.getControlType();
  }

  @Override
  public String getControlTypeConfig() {
    return wrappedForm.getControlTypeConfig();
  }

  @Override
  @Deprecated
  public ControlView getControlView() {
    return wrappedForm.getControlView();
  }

  @Override
  public int getControlViewType() {
    // Fixed view type, not taken from the wrapped form.
    return 1;
  }

  @Override
  public List<Control> getControls() {
    return wrappedForm.getControls();
  }

  @Override
  public String getCustomFontName() {
    return wrappedForm.getCustomFontName();
  }

  @Override
  public String getCustomFontStyle() {
    return wrappedForm.getCustomFontStyle();
  }

  @Override
  public FormAction getDataSourceAction() {
    // Same lazy path as getActions, so this returns the single action held in that list.
    if (formAction == null) {
      initDataSourceAction();
    }
    return formAction;
  }

  @Override
  public FormAction getEmailAction() {
    // No email action; only the data-source action exists for this wrapper.
    return null;
  }

  @Override
  public Formula getEnablingFormula() {
    return wrappedForm.getEnablingFormula();
  }

  @Override
  public HashMap<String, SValue> getFilterValues(String filterVariable) {
    return wrappedForm.getFilterValues(filterVariable);
  }

  @Override
  public List<String> getFilterVariables() {
    return wrappedForm.getFilterVariables();
  }

  @Override
  public FormReportSharingMode getFormReportSharingMode() {
    // Report sharing is always off here, matching isEnableFormReportSharing returning false.
    return FormReportSharingMode.NONE;
  }

  @Override
  public SnappiiFrame getFrame() {
    return wrappedForm.getFrame();
  }

  @Override
  public FrameType getFrameType() {
    // Always full-screen; setFrameType discards its argument, so this value cannot change.
    return FrameType.FULLSCREEN_VIEW;
  }

  @Override
  public void setFrameType(FrameType frameType) {
    //ignore
  }

  @Override
  public Integer getFreeSubmissionsLimit() {
    return wrappedForm.getFreeSubmissionsLimit();
  }

  @Override
  public String getImageUrl() {
    return wrappedForm.getImageUrl();
  }

  @Override
  public String getLabel() {
    return wrappedForm.getLabel();
  }

  @Override
  public String getLinkedControlId() {
    return wrappedForm.getLinkedControlId();
  }

  @Override
  public String getName() {
    return wrappedForm.getName();
  }

  @Override
  public List<SnappiiPage> getPages() {
    return wrappedForm.getPages();
  }

  @Override
  public String getPdfTemplate() {
    return wrappedForm.getPdfTemplate();
  }

  @Override
  public SubmitConfirmationSettings getPopupSettings() {
    // Returns null, so no submit confirmation popup settings are supplied.
    return null;
  }

  @Override
  public String getReportDialogText() {
    return "";
  }

  @Override
  public List<SortOption> getServerSortOptions() {
    // Returns null rather than an empty list, so callers need to handle a missing sort setting.
    return null;
  }

  @Override
  public String getSubmitButtonLabel() {
    return wrappedForm.getSubmitButtonLabel();
  }

  @Override
  public int getSubmitButtonType() {
    // Fixed value; the wrapped form's submit button type is not consulted.
    return UniversalFormControl.SUBMIT_BUTTON_SUBMIT;
  }

  @Override
  public String getSubmitStartedMessage() {
    return wrappedForm.getSubmitStartedMessage();
  }

  @Override
  public String getSuccessfulSubmitMessage() {
    return wrappedForm.getSuccessfulSubmitMessage();
  }

  @Override
  public String getTableInputId() {
    return wrappedForm.getTableInputId();
  }

  @Override
  public ButtonTheme getTheme() {
    return wrappedForm.getTheme();
  }

  @Override
  public String getTitle() {
    return wrappedForm.getTitle();
  }

  @Override
  public ServerSearchConditions getUpdateActionServerFilter() {
    // Returns null, so no server filter is supplied for update actions.
    return null;
  }

  @Override
  public Formula getViewingFormula() {
    return wrappedForm.getViewingFormula();
  }

  @Override
  public void setFilterValues(HashMap<String, SValue> filterValues, String filterVariable) {
    wrappedForm.setFilterValues(filterValues, filterVariable);
  }

  @Override
  @Deprecated
  public void setActions(List<FormAction> actions) {
    // The single action comes from the advanced control and submission type, so replacing it is
    // refused for every input.
    throw new UnsupportedOperationException("Can't rewrite actions in wrapper");
  }

  @Override
  public boolean isAutoMoveIfHidden() {
    return wrappedForm.isAutoMoveIfHidden();
  }

  @Override
  public boolean isCalculator() {
    return false;
  }

  @Override
  public boolean isControlContainer() {
    return wrappedForm.isControlContainer();
  }

  @Override
  public boolean isEnableFormReportSharing() {
    return false;
  }

  @Override
  public boolean isFilterReady(String filterVariable) {
    return wrappedForm.isFilterReady(filterVariable);
  }

  @Override
  public boolean isPercent() {
    return wrappedForm.isPercent();
  }

  @Override
  public boolean isSharingEnabled() {
    return wrappedForm.isSharingEnabled();
  }

  @Override
  public boolean isShowClearButton() {
    return wrappedForm.isShowClearButton();
  }

  @Override
  public boolean isShowMessages() {
    // Messages are turned off for the wrapper, even though the start and success message texts
    // above are still forwarded.
    return false;
  }

  @Override
  public boolean isShowResetButton() {
    return wrappedForm.isShowResetButton();
  }

  @Override
  public boolean isShowSubmitButton() {
    return wrappedForm.isShowSubmitButton();
  }

  @Override
  public boolean isSubmitButtonOnEachPage() {
    return wrappedForm.isSubmitButtonOnEachPage();
  }

  @Override
  public boolean isUseInvisibleFormMode() {
    return false;
  }

  @Override
  public boolean isViewAsPdf() {
    return wrappedForm.isViewAsPdf();
  }

  @Override
  public boolean isAllowUserChooseFormat() {
    return false;
  }

  @Override
  public Control getWrappedControl() {
    // Forwards the call, so the result is whatever the wrapped form reports, not wrappedForm
    // itself.
    return wrappedForm.getWrappedControl();
  }
}
