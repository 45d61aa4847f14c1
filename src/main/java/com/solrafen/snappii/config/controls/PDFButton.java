package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

/**
 * A button that opens a PDF ("url", or the file of a field "fieldId"); "icon2" is its image once
 * the PDF is loaded.
 */
public class PDFButton extends SnappiiButton implements HasFieldId {

    private String url = "";
    private FieldId fieldId = FieldId.EMPTY;
    private String imageUrl2 = "";

    public PDFButton(Control control) {
        super(control);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public String getImageUrl2() {
        return imageUrl2;
    }

    public void setImageUrl2(String imageUrl2) {
        this.imageUrl2 = imageUrl2;
    }
}
