package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.SubmitConfirmationSettings;
import com.solrafen.snappii.database.SortOption;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A form of the config (a Form, UniversalForm or Calculator tab, or a form button): its pages, its
 * submit actions and the settings FormParser reads for it.
 */
public class UniversalFormControl extends SnappiiButton implements UniversalForm, PdfForm {

    /** Submit button type of a form that submits (the other one, 32, saves). */
    public static final int SUBMIT_BUTTON_SUBMIT = 16;
    public static final int SUBMIT_BUTTON_SAVE = 32;

    private List<FormAction> actions = new ArrayList<>();
    private ActionAfterSubmit actionAfterSubmit = ActionAfterSubmit.NONE;
    private FrameType frameType = FrameType.FULLSCREEN_VIEW;
    private boolean calculator;
    private boolean defaultForm;
    private boolean showSubmitButton = true;
    private String submitButtonLabel;
    private int submitButtonType = SUBMIT_BUTTON_SUBMIT;
    private boolean showClearButton;
    private boolean showResetButton;
    private boolean submitButtonOnEachPage;
    private boolean showMessages = true;
    private String submitStartedMessage;
    private String successfulSubmitMessage;
    private boolean useInvisibleFormMode;
    private boolean autoListOperation;
    private boolean percent;
    private Integer freeSubmissionsLimit;
    private boolean viewAsPdf;
    private String pdfTemplate;
    private boolean enableFormReportSharing;
    private FormReportSharingMode formReportSharingMode = FormReportSharingMode.NONE;
    private String booleanInputForChoiceId;
    private boolean allowUserChooseFormat;
    private String reportDialogText;
    private SubmitConfirmationSettings popupSettings;
    private transient ServerSearchConditions updateActionServerFilter = new ServerSearchConditions();

    public UniversalFormControl() {
        super();
        setControlType(ControlType.FULL_SCREEN);
    }

    public UniversalFormControl(Control control) {
        super(control);
    }

    /**
     * Controls given without pages ("controls") make one page.
     */
    @Override
    public List<SnappiiPage> getPages() {
        List<SnappiiPage> pages = super.getPages();
        if (pages == null && getControls() != null) {
            pages = Collections.singletonList(new SnappiiPage(getTitle(), getControls()));
            setPages(pages);
        }
        return pages;
    }

    private FormAction findAction(String actionType) {
        for (FormAction action : actions) {
            if (actionType.equals(action.getActionType())) {
                return action;
            }
        }
        return null;
    }

    @Override
    public ActionAfterSubmit getActionAfterSubmit() {
        return actionAfterSubmit;
    }

    public void setActionAfterSubmit(ActionAfterSubmit actionAfterSubmit) {
        this.actionAfterSubmit = actionAfterSubmit;
    }

    @Override
    public List<FormAction> getActions() {
        return actions;
    }

    @Override
    public void setActions(List<FormAction> actions) {
        this.actions = actions != null ? actions : new ArrayList<>();
    }

    @Override
    public AutoFillSettings getAutoFillSettings() {
        return null;
    }

    @Override
    public String getBooleanInputForChoiceId() {
        return booleanInputForChoiceId;
    }

    public void setBooleanInputForChoiceId(String booleanInputForChoiceId) {
        this.booleanInputForChoiceId = booleanInputForChoiceId;
    }

    /**
     * The data sources this form writes to or shows, so the form refreshes when they change.
     */
    @Override
    public Collection<Integer> getConnectedDatasources() {
        Set<Integer> ids = new LinkedHashSet<>();
        for (FormAction action : actions) {
            if (action.isDataSourceAction() && action.getDataSourceId() > 0) {
                ids.add(action.getDataSourceId());
            }
        }
        List<SnappiiPage> pages = getPages();
        List<Control> all = new ArrayList<>();
        if (getControls() != null) {
            all.addAll(getControls());
        }
        if (pages != null) {
            for (SnappiiPage page : pages) {
                if (page.getControls() != null) {
                    all.addAll(page.getControls());
                }
            }
        }
        for (Control control : all) {
            Control c = control.isControlContainer() ? control.getWrappedControl() : control;
            if (c instanceof AdvancedControl && ((AdvancedControl) c).getDataSourceId() > 0) {
                ids.add(((AdvancedControl) c).getDataSourceId());
            } else if (c instanceof AbstractTableInput && ((AbstractTableInput) c).getDataSourceId() > 0) {
                ids.add(((AbstractTableInput) c).getDataSourceId());
            }
        }
        return ids;
    }

    /**
     * The first action that submits to a data source, or null.
     */
    @Override
    public FormAction getDataSourceAction() {
        for (FormAction action : actions) {
            if (action.isDataSourceAction()) {
                return action;
            }
        }
        return null;
    }

    @Override
    public FormAction getEmailAction() {
        return findAction(FormAction.ACTION_TYPE_EMAIL);
    }

    @Override
    public FormReportSharingMode getFormReportSharingMode() {
        return formReportSharingMode;
    }

    public void setFormReportSharingMode(FormReportSharingMode formReportSharingMode) {
        this.formReportSharingMode = formReportSharingMode;
    }

    @Override
    public FrameType getFrameType() {
        return frameType;
    }

    @Override
    public void setFrameType(FrameType frameType) {
        this.frameType = frameType;
    }

    @Override
    public Integer getFreeSubmissionsLimit() {
        return freeSubmissionsLimit;
    }

    public void setFreeSubmissionsLimit(Integer freeSubmissionsLimit) {
        this.freeSubmissionsLimit = freeSubmissionsLimit;
    }

    @Override
    public String getPdfTemplate() {
        return pdfTemplate;
    }

    public void setPdfTemplate(String pdfTemplate) {
        this.pdfTemplate = pdfTemplate;
    }

    @Override
    public SubmitConfirmationSettings getPopupSettings() {
        return popupSettings;
    }

    public void setPopupSettings(SubmitConfirmationSettings popupSettings) {
        this.popupSettings = popupSettings;
    }

    @Override
    public String getReportDialogText() {
        return reportDialogText;
    }

    public void setReportDialogText(String reportDialogText) {
        this.reportDialogText = reportDialogText;
    }

    @Override
    public List<SortOption> getServerSortOptions() {
        return null;
    }

    @Override
    public String getSubmitButtonLabel() {
        return submitButtonLabel;
    }

    public void setSubmitButtonLabel(String submitButtonLabel) {
        this.submitButtonLabel = submitButtonLabel;
    }

    @Override
    public int getSubmitButtonType() {
        return submitButtonType;
    }

    public void setSubmitButtonType(int submitButtonType) {
        this.submitButtonType = submitButtonType;
    }

    @Override
    public String getSubmitStartedMessage() {
        return submitStartedMessage;
    }

    public void setSubmitStartedMessage(String submitStartedMessage) {
        this.submitStartedMessage = submitStartedMessage;
    }

    @Override
    public String getSuccessfulSubmitMessage() {
        return successfulSubmitMessage;
    }

    public void setSuccessfulSubmitMessage(String successfulSubmitMessage) {
        this.successfulSubmitMessage = successfulSubmitMessage;
    }

    @Override
    public ServerSearchConditions getUpdateActionServerFilter() {
        return updateActionServerFilter;
    }

    public void setUpdateActionServerFilter(ServerSearchConditions updateActionServerFilter) {
        this.updateActionServerFilter = updateActionServerFilter;
    }

    @Override
    public boolean isAllowUserChooseFormat() {
        return allowUserChooseFormat;
    }

    public void setAllowUserChooseFormat(boolean allowUserChooseFormat) {
        this.allowUserChooseFormat = allowUserChooseFormat;
    }

    /**
     * Lists in the form are written by the server's list operation, not by the form's data-source
     * actions.
     */
    public boolean isAutoListOperation() {
        return autoListOperation;
    }

    public void setAutoListOperation(boolean autoListOperation) {
        this.autoListOperation = autoListOperation;
    }

    @Override
    public boolean isCalculator() {
        return calculator;
    }

    public void setCalculator(boolean calculator) {
        this.calculator = calculator;
    }

    /**
     * The form the app opens by itself for this purpose (login, sign-up, payment).
     */
    public boolean isDefaultForm() {
        return defaultForm;
    }

    public void setDefaultForm(boolean defaultForm) {
        this.defaultForm = defaultForm;
    }

    @Override
    public boolean isEnableFormReportSharing() {
        return enableFormReportSharing;
    }

    public void setEnableFormReportSharing(boolean enableFormReportSharing) {
        this.enableFormReportSharing = enableFormReportSharing;
    }

    @Override
    public boolean isPercent() {
        return percent;
    }

    public void setPercent(boolean percent) {
        this.percent = percent;
    }

    @Override
    public boolean isShowClearButton() {
        return showClearButton;
    }

    public void setShowClearButton(boolean showClearButton) {
        this.showClearButton = showClearButton;
    }

    @Override
    public boolean isShowMessages() {
        return showMessages;
    }

    public void setShowMessages(boolean showMessages) {
        this.showMessages = showMessages;
    }

    @Override
    public boolean isShowResetButton() {
        return showResetButton;
    }

    public void setShowResetButton(boolean showResetButton) {
        this.showResetButton = showResetButton;
    }

    @Override
    public boolean isShowSubmitButton() {
        return showSubmitButton;
    }

    public void setShowSubmitButton(boolean showSubmitButton) {
        this.showSubmitButton = showSubmitButton;
    }

    @Override
    public boolean isSubmitButtonOnEachPage() {
        return submitButtonOnEachPage;
    }

    public void setSubmitButtonOnEachPage(boolean submitButtonOnEachPage) {
        this.submitButtonOnEachPage = submitButtonOnEachPage;
    }

    @Override
    public boolean isUseInvisibleFormMode() {
        return useInvisibleFormMode;
    }

    public void setUseInvisibleFormMode(boolean useInvisibleFormMode) {
        this.useInvisibleFormMode = useInvisibleFormMode;
    }

    @Override
    public boolean isViewAsPdf() {
        return viewAsPdf;
    }

    public void setViewAsPdf(boolean viewAsPdf) {
        this.viewAsPdf = viewAsPdf;
    }

    @Override
    public void clearFilterValues() {
        updateActionServerFilter.clearValues();
    }

    @Override
    public HashMap<String, SValue> getFilterValues(String filterVariable) {
        return updateActionServerFilter.getSearchFilterValues(filterVariable);
    }

    @Override
    public List<String> getFilterVariables() {
        return updateActionServerFilter.getVariables();
    }

    @Override
    public boolean isFilterReady(String filterVariable) {
        return updateActionServerFilter.isFilterReady(filterVariable);
    }

    @Override
    public void setFilterValues(HashMap<String, SValue> filterValues, String filterVariable) {
        updateActionServerFilter.setSearchFilterValues(filterValues, filterVariable);
    }
}
