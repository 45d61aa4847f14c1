/*
 * Describes a control that shows web content, either from a URL, from inline HTML, or from a zip
 * bundle with an index path; the URL or HTML may instead come from a field. Flags set cookie
 * confirmation, opening in a new tab and file download. The static helpers find a BrowserButton
 * either directly or one level inside a wrapper control, so callers can treat wrapped and plain
 * browser controls alike. String settings default to "", so their getters return null only after a
 * setter stores null.
 */
package com.solrafen.snappii.config.controls;

import java.util.HashMap;

public class BrowserButton extends SnappiiButton {

    /**
     * True exactly when getBrowserControl finds a button, either directly or one level down.
     */
    public static boolean isBrowserControl(Control control) {
        return getBrowserControl(control) != null;
    }

    /**
     * Looks through only one level of wrapping: if the control is not a BrowserButton, only its
     * getWrappedControl result is tested, and any deeper nesting yields null.
     */
    public static BrowserButton getBrowserControl(Control control) {
        BrowserButton result;
        if (control instanceof BrowserButton) {
            result = (BrowserButton) control;
        } else {
            Control wrapped = control.getWrappedControl();
            result = wrapped instanceof BrowserButton ? (BrowserButton) wrapped : null;
        }
        return result;
    }

    private String url = "";
    private boolean isNeedCookieConfirmation;
    private boolean newWebTab;
    private boolean fileDownload;
    private String html = "";
    private String urlFieldId = "";
    private String htmlFieldId = "";
    private String zipFileUrl = "";
    private String codeSource = "";
    private String indexPath = "";
    private String type = "";

    private HashMap data = null;

    /**
     * Builds a button that has only a control id, with every other setting at its default, unlike
     * the constructor that copies from a SnappiiButton.
     */
    public BrowserButton(String controlId) {
        super();
        setControlId(controlId);
    }

    public BrowserButton(SnappiiButton paramsMap) {
        super(paramsMap);
    }

    public String getCodeSource() {
        return codeSource;
    }

    public String getHtml() {
        return html;
    }

    public String getHtmlFieldId() {
        return htmlFieldId;
    }

    public String getIndexPath() {
        return indexPath;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlFieldId() {
        return urlFieldId;
    }

    public String getZipFileUrl() {
        return zipFileUrl;
    }

    public boolean isFileDownload() {
        return fileDownload;
    }

    public boolean isNeedCookieConfirmation() {
        return isNeedCookieConfirmation;
    }

    public boolean isNewWebTab() {
        return newWebTab;
    }

    public void setCodeSource(String codeSource) {
        this.codeSource = codeSource;
    }

    /**
     * The setter is named differently from its field, but it sets the flag that
     * isNeedCookieConfirmation returns.
     */
    public void setCookieConfirmation(boolean isNeedCookieConfirmation) {
        this.isNeedCookieConfirmation = isNeedCookieConfirmation;
    }

    public void setFileDownload(boolean fileDownload) {
        this.fileDownload = fileDownload;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setHtmlFieldId(String htmlFieldId) {
        this.htmlFieldId = htmlFieldId;
    }

    public void setIndexPath(String indexPath) {
        this.indexPath = indexPath;
    }

    public void setNewWebTab(boolean newWebTab) {
        this.newWebTab = newWebTab;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlFieldId(String urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    public void setZipFileUrl(String zipFileUrl) {
        this.zipFileUrl = zipFileUrl;
    }
}
