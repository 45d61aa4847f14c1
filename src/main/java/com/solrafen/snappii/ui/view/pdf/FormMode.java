/*
 * Declares two modes, FORM and PDF, with no fields or behavior.
 */
package com.solrafen.snappii.ui.view.pdf;

public enum FormMode {
    FORM, PDF
}
