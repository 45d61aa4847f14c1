package com.solrafen.snappii.values;

/**
 * One radio button: its value as text, whether it is checked and the group it belongs to.
 */
public class SRadioInputValue extends SValue {
    private static final long serialVersionUID = 1L;

    private boolean checked;
    private String groupId;

    public SRadioInputValue() {
    }

    @Override
    public SRadioInputValue clone(String controlId) {
        return (SRadioInputValue) super.clone(controlId);
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
