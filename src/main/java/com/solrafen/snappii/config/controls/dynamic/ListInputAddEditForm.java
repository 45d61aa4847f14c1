/*
 * Wraps a list input's child controls as a full-screen add or edit form. Card inputs and address
 * inputs each get one submit action, chosen by the submission type, and it is stored as the form's
 * only action. The form answers with itself as its control, shows all child controls on a single
 * page titled after the list input, and closes after it is submitted.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedControlAction;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.AbstractListInput;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.ui.view.Constraint;
import com.solrafen.snappii.utils.DataSourceEnums;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListInputAddEditForm extends BaseDynamicUniversalForm implements DynamicControl {
    /**
     * Holds at most one action, added by init; it stays empty for list inputs that are neither
     * card nor address inputs.
     */
    private List<FormAction> actions = new ArrayList<>();
    /**
     * Transient, so Java serialization skips it and it is null after deserialization.
     */
    private transient AdvancedControl advancedControl;
    private AbstractListInput control;
    private String controlId;
    private List<Constraint> constraints;
    private List<Control> controls;
    private SnappiiFrame frame;
    private DataSourceEnums.SubmissionType submissionType;

    /**
     * Leaves every field except the action list null, so the other getters return null or throw
     * until the fields are set some other way.
     */
    public ListInputAddEditForm() {
    }

    /**
     * The advanced control must be non-null, because its constraints are read here, and the list
     * input must be non-null, because init reads its controls.
     */
    public ListInputAddEditForm(AdvancedControl advancedControl, AbstractListInput abstractListInput, DataSourceEnums.SubmissionType submissionType, String controlId) {
        this.advancedControl = advancedControl;
        this.control = abstractListInput;
        this.submissionType = submissionType;
        this.controlId = controlId;
        this.constraints = advancedControl.getConstraints();
        init();
    }

    /**
     * The frame and the controls are set before the type check, so they are filled in even when no
     * action is created. A card input gets an action named by the submission type (ADD gives
     * "submitAddCard", anything else "submitEditCard") and data source -6; an address input gets
     * an ADD or UPDATE action built from the advanced control and data source -4. Only the card
     * branch sets the submission type on the action here.
     */
    private void init() {
        int dataSourceId;
        FormAction formAction;
        this.frame = new SnappiiFrame(0.0, 0.0, -1.0, -1.0);
        this.controls = this.control.getControls();
        if (this.control instanceof CardInput) {
            formAction = new FormAction(this.submissionType == DataSourceEnums.SubmissionType.ADD ? "submitAddCard" : "submitEditCard");
            formAction.setSubmissionType(this.submissionType);
            dataSourceId = -6;
        } else if (this.control instanceof AddressInput) {
            formAction = AdvancedControlAction.from(this.advancedControl, this.submissionType == DataSourceEnums.SubmissionType.ADD ? AdvancedControlAction.ADD : AdvancedControlAction.UPDATE);
            dataSourceId = -4;
        } else {
            // Any other list input returns without an action, which leaves the action list empty.
            return;
        }
        formAction.setDataSourceId(dataSourceId);
        this.actions.add(formAction);
    }

    public UniversalForm.ActionAfterSubmit getActionAfterSubmit() {
        return UniversalForm.ActionAfterSubmit.CLOSE;
    }

    public List<FormAction> getActions() {
        return this.actions;
    }

    public List<Constraint> getConstraints() {
        return this.constraints;
    }

    public Control getControl(Config config) {
        return this;
    }

    /**
     * Returns the first child whose id equals the argument, or null if there is none or the
     * control list is null. The scan holds the list's own lock, and a null controlId throws a
     * NullPointerException.
     */
    public Control getControlByControlId(String controlId) {
        List<Control> list = this.controls;
        if (list == null) {
            return null;
        }
        synchronized (list) {
            Control found = null;
            for (Control next : this.controls) {
                if (controlId.equals(next.getControlId())) {
                    found = next;
                }
                if (found != null) {
                    break;
                }
            }
            return found;
        }
    }

    public String getControlId() {
        return this.controlId;
    }

    public ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    public int getControlViewType() {
        // A view type of 1 makes the inherited getControlView return BUTTON.
        return 1;
    }

    public FormAction getDataSourceAction() {
        // Requires that init added an action; when the action list is empty, get(0) throws
        // IndexOutOfBoundsException.
        return this.actions.get(0);
    }

    public SnappiiFrame getFrame() {
        return this.frame;
    }

    public AbstractListInput getListInputControl() {
        return this.control;
    }

    public List<SnappiiPage> getPages() {
        // Builds a new single page on each call, holding every child control under the list
        // input's title.
        return Collections.singletonList(new SnappiiPage(getTitle(), this.controls));
    }

    public boolean isShowClearButton() {
        return true;
    }

    public boolean isShowMessages() {
        return true;
    }

    public boolean isShowSubmitButton() {
        return true;
    }

    public String getSubmitButtonLabel() {
        // Looks up the localized "saveButton" text, with the bundled string resource as the
        // fallback.
        return Utils.getLocalString(SnappiiApplication.getContext(), "saveButton", R.string.saveButton);
    }

    public ButtonTheme getTheme() {
        return null;
    }

    public String getTitle() {
        return this.control.getTitle();
    }

    public ServerSearchConditions getUpdateActionServerFilter() {
        return null;
    }
}
