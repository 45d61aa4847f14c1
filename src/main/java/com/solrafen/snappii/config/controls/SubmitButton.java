package com.solrafen.snappii.config.controls;

/**
 * A button that submits its form; "mode" General or Custom ("command"), "ignoreValidation" submits
 * without checking the inputs.
 */
public class SubmitButton extends SnappiiButton {

    private String submitMode = "General";
    private boolean ignoreValidation;
    private boolean showMessages = true;
    private String customCommand;

    public SubmitButton(Control control) {
        super(control);
    }

    public String getSubmitMode() {
        return submitMode;
    }

    public void setSubmitMode(String submitMode) {
        this.submitMode = submitMode;
    }

    public boolean isIgnoreValidation() {
        return ignoreValidation;
    }

    public void setIgnoreValidation(boolean ignoreValidation) {
        this.ignoreValidation = ignoreValidation;
    }

    public boolean isShowMessages() {
        return showMessages;
    }

    public void setShowMessages(boolean showMessages) {
        this.showMessages = showMessages;
    }

    public String getCustomCommand() {
        return customCommand;
    }

    public void setCustomCommand(String customCommand) {
        this.customCommand = customCommand;
    }
}
