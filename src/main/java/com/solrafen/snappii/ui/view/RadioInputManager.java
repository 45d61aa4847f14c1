package com.solrafen.snappii.ui.view;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ContainerControl;
import com.solrafen.snappii.config.controls.RadioGroup;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SRadioInputValue;
import com.solrafen.snappii.values.SValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The radio groups of a form: at most one radio input of a group is checked, and the group's value (the value of a
 * RadioGroup control with the group's id) is the text of the checked one.
 */
public class RadioInputManager {
    private final SFormValue formValue;

    public RadioInputManager(SFormValue formValue) {
        this.formValue = formValue;
    }

    private static String getGroupIdOfGroupValue(SValue value) {
        Config config = SnappiiApplication.getConfig();
        Control control = config != null ? config.getControlById(value.getControlId()) : null;
        return control instanceof RadioGroup ? ((RadioGroup) control).getGroupId() : null;
    }

    private SValue getGroupValue(String groupId) {
        for (SValue value : formValue.getValues()) {
            if (!(value instanceof SRadioInputValue) && groupId != null && groupId.equals(getGroupIdOfGroupValue(value))) {
                return value;
            }
        }
        return null;
    }

    private List<SRadioInputValue> getRadioValues(String groupId) {
        List<SRadioInputValue> result = new ArrayList<>();
        for (SValue value : formValue.getValues()) {
            if (value instanceof SRadioInputValue && StringUtils.equals(groupId, ((SRadioInputValue) value).getGroupId())) {
                result.add((SRadioInputValue) value);
            }
        }
        return result;
    }

    private List<String> getGroupIds() {
        List<String> groupIds = new ArrayList<>();
        for (SValue value : formValue.getValues()) {
            if (value instanceof SRadioInputValue && !groupIds.contains(((SRadioInputValue) value).getGroupId())) {
                groupIds.add(((SRadioInputValue) value).getGroupId());
            }
        }
        return groupIds;
    }

    /**
     * Checks the radio inputs from their groups' values (a loaded or filled-in form), and leaves at most one checked
     * radio input in each group.
     */
    public void updateValues() {
        for (String groupId : getGroupIds()) {
            SValue groupValue = getGroupValue(groupId);
            String selected = groupValue != null && !groupValue.isEmpty() ? groupValue.getTextValue() : null;
            boolean found = false;
            for (SRadioInputValue radio : getRadioValues(groupId)) {
                boolean checked = selected != null ? !found && StringUtils.equals(selected, radio.getTextValue())
                        : !found && radio.isChecked() && !radio.isEmpty();
                radio.setChecked(checked);
                found |= checked;
            }
        }
    }

    /** Sets each group's value to the text of its checked radio input. */
    public void updateGroupsValue() {
        for (String groupId : getGroupIds()) {
            SValue groupValue = getGroupValue(groupId);
            if (groupValue == null) {
                continue;
            }
            String text = null;
            for (SRadioInputValue radio : getRadioValues(groupId)) {
                if (radio.isChecked() && !radio.isEmpty()) {
                    text = radio.getTextValue();
                }
            }
            groupValue.setTextValue(text != null ? text : "");
            groupValue.setEmpty(text == null);
        }
    }

    /**
     * The user checked a radio input: the other inputs of its group are unchecked (in the form value and on screen)
     * and the group takes its value. Returns the value whose change the form handles: the group's value, or the radio
     * input's own when its group has no group control.
     */
    public SValue onValueUpdated(SRadioInputValue value, List<SView> views) {
        value.setChecked(true);
        value.setEmpty(false);
        formValue.addControlValue(value);
        for (SRadioInputValue radio : getRadioValues(value.getGroupId())) {
            if (!radio.getControlId().equals(value.getControlId()) && radio.isChecked()) {
                radio.setChecked(false);
                for (SView view : views) {
                    if (radio.getControlId().equals(view.getControlId())) {
                        view.setValue(radio);
                    }
                }
            }
        }
        updateGroupsValue();
        SValue groupValue = getGroupValue(value.getGroupId());
        if (groupValue == null) {
            return value;
        }
        groupValue.setDefault(false);
        return groupValue;
    }

    /** A group's value counts (is enabled) only while one of its radio inputs is visible and enabled. */
    public void enableRadioGroup(String groupId, List<SValue> values) {
        SValue groupValue = getGroupValue(groupId);
        if (groupValue == null) {
            return;
        }
        boolean enabled = false;
        for (SValue value : values) {
            if (value instanceof SRadioInputValue && StringUtils.equals(groupId, ((SRadioInputValue) value).getGroupId())) {
                enabled |= value.isVisible() && value.isEnabled();
            }
        }
        groupValue.setEnabled(enabled);
    }

    /** The radio inputs on the pages, those in containers included. */
    public List<Control> getAllRadioInputs(List<SnappiiPage> pages) {
        List<Control> result = new ArrayList<>();
        if (pages == null) {
            return result;
        }
        for (SnappiiPage page : pages) {
            for (Control control : page.getControls()) {
                if (control instanceof RadioInput) {
                    result.add(control);
                } else if (control instanceof ContainerControl) {
                    result.addAll(getAllRadioInputs(control.getPages()));
                }
            }
        }
        return result;
    }
}
