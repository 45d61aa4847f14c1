package com.solrafen.snappii.ui.validation;

/**
 * Outcome of a validation: status 0 is valid; otherwise the message (a localization key or text), and the
 * control and page where the user has to correct it.
 */
public class ValidationResult {
    public static final ValidationResult OK = new ValidationResult(0, null);

    private final int status;
    private final String message;
    private String controlId;
    private int page;

    public ValidationResult(int status, String message) {
        this.status = status;
        this.message = message;
    }

    public ValidationResult(int status, String message, String controlId, int page) {
        this(status, message);
        this.controlId = controlId;
        this.page = page;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getControlId() {
        return controlId;
    }

    public int getPage() {
        return page;
    }
}
