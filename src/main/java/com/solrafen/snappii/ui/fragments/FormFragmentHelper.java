/*
 * Turns the fragment's argument Bundle into FormView setup: it finds the form value and control,
 * sets the form mode, type and parent control id, and decides which load, default and result steps
 * FormView runs. initNewState serves a fresh view and restoreState serves a view recreated from
 * saved state. Both share initFormView, but only the fresh path builds a FormBehaviourConfig and
 * calls performBehaviour.
 */
package com.solrafen.snappii.ui.fragments;

import android.os.Bundle;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.navigation.Direction;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.ui.view.form.FormBehaviourConfig;
import com.solrafen.snappii.ui.view.form.FormResult;
import com.solrafen.snappii.ui.view.form.FormValueDatabaseInteractor;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.values.SFormValue;

import java.io.Serializable;

public class FormFragmentHelper {

    /**
     * Every method reads its inputs from this Bundle; none of them writes to it.
     */
    private final Bundle arguments;

    public FormFragmentHelper(Bundle arguments) {
        this.arguments = arguments;
    }

    /**
     * Leaves the value's mode unchanged for ADVANCED_CONTROL_ADD_OR_EDIT and for non-UniversalForm
     * controls. A form with no data source action, or with a submission type other than the two
     * cases, gets mode 0.
     */
    private void applyFormMode(SFormValue value, Control control, NavigationAction actionTo) {
        if (actionTo != NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT && control instanceof UniversalForm) {
            // form modes: 0 - default, 1 - add, 2 - update
            int mode = 0;
            UniversalForm form = (UniversalForm) control;
            FormAction dataSourceAction = form.getDataSourceAction();
            if (dataSourceAction != null) {
                switch (dataSourceAction.getSubmissionType()) {
                    case ADD:
                        mode = 1;
                        break;
                    case UPDATE:
                        mode = 2;
                        break;
                }
            }
            value.setMode(mode);
        }
    }

    /**
     * needLoad is off when navigating backward, unless the move came from a navigation button, and
     * it is always off for FROM_EXTERNAL_APP. needCalcDefault is off for table edit forms, for
     * backward navigation and for editing an advanced-control row in mode 2. Example:
     * ADVANCED_CONTROL_ADD_OR_EDIT going forward gives false with mode 2 and true with mode 1.
     */
    private FormBehaviourConfig getFormBehaviourConfig(int mode) {
        FormBehaviourConfig config = new FormBehaviourConfig();
        NavigationAction actionFrom = (NavigationAction) arguments.get("action_from");
        NavigationAction actionTo = (NavigationAction) arguments.get("action_to");
        Direction nav = (Direction) arguments.getSerializable("navigationDirection");
        config.needRefreshManualControls = nav == Direction.BACKWARD || actionFrom == NavigationAction.DEFAULT ||
                actionFrom == NavigationAction.ADVANCED_CONTROL_ENTER_DETAIL_VIEW ;
        config.needLoad = (nav != Direction.BACKWARD || actionFrom == NavigationAction.NAVIGATION_BUTTON_CLICK)
                && actionTo != NavigationAction.FROM_EXTERNAL_APP;
        config.needCalcDefault = (actionTo != NavigationAction.ADVANCED_CONTROL_ADD_OR_EDIT || mode != 2) &&
                actionTo != NavigationAction.ENTER_TABLE_EDIT_FORM && nav != Direction.BACKWARD;
        config.needSaveInitialState = actionTo == NavigationAction.ENTER_TABLE_EDIT_FORM;
        // A returned result carries the value and the action it came from, plus the table id,
        // position and parent id from the returned start arguments; position is -1 when absent.
        if (arguments.containsKey("formResult")) {
            SFormValue formValue = (SFormValue) arguments.getSerializable("formResult");
            Bundle args = arguments.getBundle("returned_start_arguments");
            FormResult formResult = new FormResult(formValue, actionFrom);
            if (args != null) {
                if (args.containsKey("table_id")) {
                    formResult.tableId = args.getString("table_id");
                }
                formResult.position = args.containsKey("position") ? args.getInt("position") : -1;
                if (args.containsKey("parentControlId")) {
                    formResult.parentControlId = args.getString("parentControlId");
                }
            }

            config.needProcessResult(formResult);
        }
        return config;
    }

    /**
     * Gives 1 for add or edit and 2 for detail view, and 0 for anything else, including a missing
     * action.
     */
    private int getFormType() {
        NavigationAction action = (NavigationAction) arguments.get("action_to");
        if (action != null) {
            switch (action) {
                case ADVANCED_CONTROL_ADD_OR_EDIT:
                    return 1;
                case ADVANCED_CONTROL_ENTER_DETAIL_VIEW:
                    return 2;
            }
        }
        return 0;
    }

    /**
     * Reads the parent id from the nested start_arguments bundle; it returns null when either
     * level is missing.
     */
    private String getParentControlId() {
        if (arguments.containsKey("start_arguments")) {
            Bundle args = arguments.getBundle("start_arguments");
            if (args != null && args.containsKey("parentControlId")) {
                return args.getString("parentControlId");
            }
        }
        return null;
    }

    private FormView.State getState() {
        return (FormView.State) arguments.getSerializable("mainSaveState");
    }

    /**
     * Prefers the form manager's current value and falls back to a new value for the "controlId"
     * argument. The mode is applied before initView, and a parent id is set only when present.
     */
    private SFormValue initFormView(FormView formView, Config config) {
        SFormValue value = SnappiiApplication.getFormManager().getCurrentValue();
        if (value == null) {
            String controlId = arguments.getString("controlId");
            value = new SFormValue(controlId);
        }
        final Control control = config.getControlById(value.getControlId());
        applyFormMode(value, control, (NavigationAction) arguments.get("action_to"));
        formView.initView(control, new FormValueDatabaseInteractor(formView.getContext().getApplicationContext()));
        formView.setType(getFormType());

        String parentControlId = getParentControlId();
        if (parentControlId != null) {
            formView.setParentControlId(parentControlId);
        }
        return value;
    }

    public void initNewState(FormView formView, Config config) {
        SFormValue value = initFormView(formView, config);

        // Uses the mode that applyFormMode just set, so update-mode rows skip default calculation.
        FormBehaviourConfig behaviourConfig = getFormBehaviourConfig(value.getMode());

        FormView.State state = getState();
        // State passed in the arguments is loaded before the behaviour runs, and the value is set
        // last.
        if (state != null) {
            formView.loadState(state);
        }

        formView.setBehaviourConfig(behaviourConfig);
        formView.performBehaviour();
        formView.setValue(value);
    }

    /**
     * Runs no behaviour config or performBehaviour, so a recreated view does no loading or default
     * calculation and only reapplies the saved state and then the value.
     */
    public void restoreState(FormView formView, Config config, Serializable viewState) {
        SFormValue value = initFormView(formView, config);

        formView.loadState(viewState);

        formView.setValue(value);
    }
}
