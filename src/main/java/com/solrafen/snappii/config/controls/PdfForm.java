package com.solrafen.snappii.config.controls;

/**
 * A form that can also be shown over its PDF template.
 */
public interface PdfForm {

    String getPdfTemplate();

    boolean isViewAsPdf();
}
