package com.solrafen.snappii.values;

/**
 * An attached document: its file as path and an image of its first page as preview path.
 */
public class SDocumentValue extends SFileValue {
    private static final long serialVersionUID = 1L;

    private String previewPath;

    public SDocumentValue() {
    }

    public SDocumentValue(String controlId) {
        super(controlId);
    }

    public static SDocumentValue createEmpty() {
        SDocumentValue value = new SDocumentValue();
        value.setEmpty(true);
        return value;
    }

    @Override
    public SDocumentValue clone(String controlId) {
        return (SDocumentValue) super.clone(controlId);
    }

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }
}
