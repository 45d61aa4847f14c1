package com.solrafen.snappii.values;

import com.solrafen.snappii.ui.view.PDFForms.PdfField;

import java.util.ArrayList;
import java.util.List;

/**
 * A PDF with the fields the user placed or filled on it.
 */
public class SPdfDocumentValueBase extends SDocumentValue {
    private static final long serialVersionUID = 1L;

    private List<PdfField> pdfFormFields = new ArrayList<>();

    public SPdfDocumentValueBase() {
    }

    public SPdfDocumentValueBase(String controlId) {
        super(controlId);
    }

    @Override
    public SPdfDocumentValueBase clone(String controlId) {
        SPdfDocumentValueBase value = (SPdfDocumentValueBase) super.clone(controlId);
        value.pdfFormFields = copyFields(pdfFormFields);
        return value;
    }

    /**
     * Copies the document (path, preview, fields, state) into another PDF value.
     */
    public void copyTo(SPdfDocumentValueBase target) {
        target.setPath(getPath());
        target.setPreviewPath(getPreviewPath());
        target.setTextValue(getTextValue());
        target.setEmpty(isEmpty());
        target.setEnabled(isEnabled());
        target.setVisible(isVisible());
        target.setPdfFormFields(copyFields(pdfFormFields));
    }

    public List<PdfField> getPdfFormFields() {
        return pdfFormFields;
    }

    public void setPdfFormFields(List<PdfField> pdfFormFields) {
        this.pdfFormFields = pdfFormFields != null ? pdfFormFields : new ArrayList<>();
    }

    private static List<PdfField> copyFields(List<PdfField> fields) {
        List<PdfField> copy = new ArrayList<>();
        if (fields != null) {
            for (PdfField field : fields) {
                copy.add(new PdfField(field));
            }
        }
        return copy;
    }
}
