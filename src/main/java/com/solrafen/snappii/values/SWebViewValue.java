package com.solrafen.snappii.values;

/**
 * What a web view shows: a URL, an HTML text or an HTML bundle (zip file with its index page), or a
 * PDF through the PDF viewer.
 */
public class SWebViewValue extends SValue {
    private static final long serialVersionUID = 1L;

    private String url;
    private String html;
    private String zipFileUrl;
    private String codeSource;
    private String indexPath;
    private boolean newWebTab;
    private boolean pdfViewer;

    public SWebViewValue() {
    }

    public SWebViewValue(String controlId) {
        super(controlId);
    }

    @Override
    public SWebViewValue clone(String controlId) {
        return (SWebViewValue) super.clone(controlId);
    }

    public String getCodeSource() {
        return codeSource;
    }

    public String getHtml() {
        return html;
    }

    public String getIndexPath() {
        return indexPath;
    }

    @Override
    public String getTextValue() {
        return url != null ? url : "";
    }

    public String getUrl() {
        return url;
    }

    public String getZipFileUrl() {
        return zipFileUrl;
    }

    public boolean isNewWebTab() {
        return newWebTab;
    }

    public boolean isPDFViewer() {
        return pdfViewer;
    }

    public void setCodeSource(String codeSource) {
        this.codeSource = codeSource;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setNewWebTab(boolean newWebTab) {
        this.newWebTab = newWebTab;
    }

    public void setPDFViewer(boolean pdfViewer) {
        this.pdfViewer = pdfViewer;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setZipFileUrl(String zipFileUrl) {
        this.zipFileUrl = zipFileUrl;
    }
}
