package com.solrafen.snappii.config.controls;

/**
 * A control that has a place on a form's PDF page (its "pdfFrame").
 */
public interface PdfControl extends Control {

    SnappiiFrame getPdfFrame();
}
