package com.solrafen.snappii.values;

/**
 * A PDF button: the PDF's URL, and the button image shown before and after the PDF is downloaded.
 */
public class SPdfButtonValue extends SImageValue {
    private static final long serialVersionUID = 1L;

    private String pdfUrl;
    private String loadedImageUrl;
    private String notLoadedImageUrl;

    public SPdfButtonValue(String controlId) {
        super(controlId);
    }

    @Override
    public SPdfButtonValue clone(String controlId) {
        return (SPdfButtonValue) super.clone(controlId);
    }

    public String getLoadedImageUrl() {
        return loadedImageUrl;
    }

    public String getNotLoadedImageUrl() {
        return notLoadedImageUrl;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setLoadedImageUrl(String loadedImageUrl) {
        this.loadedImageUrl = loadedImageUrl;
    }

    public void setNotLoadedImageUrl(String notLoadedImageUrl) {
        this.notLoadedImageUrl = notLoadedImageUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }
}
