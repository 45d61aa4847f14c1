package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

/**
 * Shows a PDF ("url", or the file in the field "fieldId").
 */
public class PDFViewerControl extends SnappiiButton implements HasFieldId {

    private String url = "";
    private FieldId fieldId = FieldId.EMPTY;
    private String icon2 = "";

    public PDFViewerControl(Control control) {
        super(control);
    }

    public PDFViewerControl(String controlId) {
        super(controlId);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }
}
