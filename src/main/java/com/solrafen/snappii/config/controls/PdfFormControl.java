package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.HelpMessageMode;

import java.util.HashMap;
import java.util.Map;

/**
 * A PDF form (PDFormTab/PDFormButton): a PDF template ("pdfFormTemplate", or the file of a
 * data-source field "pdfUrlFieldId") that the user fills in and submits; its fields are bound to
 * data-source fields by "dataMapping".
 */
public class PdfFormControl extends UniversalFormControl {

    private String pdfFormTemplate = "";
    private String pdfUrlFieldId = "";
    private HelpMessageMode helpMessageMode = HelpMessageMode.NONE;
    private String helpMessageUrl;
    private boolean showDefaultControlAction = true;
    private Map<String, PdfFormDataMapping> pdfFormDataMappings = new HashMap<>();

    public PdfFormControl(Control control) {
        super(control);
    }

    /**
     * True for a PDF form and for a button that opens one.
     */
    public static boolean isPdfFormControl(Control control) {
        return getPdfControl(control) != null;
    }

    public static PdfFormControl getPdfControl(Control control) {
        if (control instanceof PdfFormControl) {
            return (PdfFormControl) control;
        }
        Control wrapped = control != null ? control.getWrappedControl() : null;
        return wrapped instanceof PdfFormControl ? (PdfFormControl) wrapped : null;
    }

    public String getPdfFormTemplate() {
        return pdfFormTemplate;
    }

    public void setPdfFormTemplate(String pdfFormTemplate) {
        this.pdfFormTemplate = pdfFormTemplate;
    }

    public String getPdfUrlFieldId() {
        return pdfUrlFieldId;
    }

    public void setPdfUrlFieldId(String pdfUrlFieldId) {
        this.pdfUrlFieldId = pdfUrlFieldId;
    }

    public HelpMessageMode getHelpMessageMode() {
        return helpMessageMode;
    }

    public void setHelpMessageMode(HelpMessageMode helpMessageMode) {
        this.helpMessageMode = helpMessageMode;
    }

    public String getHelpMessageUrl() {
        return helpMessageUrl;
    }

    public void setHelpMessageUrl(String helpMessageUrl) {
        this.helpMessageUrl = helpMessageUrl;
    }

    public boolean isShowDefaultControlAction() {
        return showDefaultControlAction;
    }

    public void setShowDefaultControlAction(boolean showDefaultControlAction) {
        this.showDefaultControlAction = showDefaultControlAction;
    }

    /**
     * Mappings by PDF field id.
     */
    public Map<String, PdfFormDataMapping> getPdfFormDataMappings() {
        return pdfFormDataMappings;
    }

    public void addPdfFormDataMapping(PdfFormDataMapping mapping) {
        pdfFormDataMappings.put(mapping.getInputFieldId(), mapping);
    }
}
