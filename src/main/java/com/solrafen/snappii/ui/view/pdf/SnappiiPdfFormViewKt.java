package com.solrafen.snappii.ui.view.pdf;

import android.content.Context;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.PdfControl;
import com.solrafen.snappii.config.controls.PdfForm;
import com.solrafen.snappii.ui.view.SView;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The top-level functions of SnappiiPdfFormView.kt (its Kotlin file facade): the PDF mode of the forms that
 * have a PDF template.
 */
public final class SnappiiPdfFormViewKt {

    private SnappiiPdfFormViewKt() {
    }

    public static boolean canDisplayAsPdfForm(Control control) {
        return control instanceof PdfForm && StringUtils.isNotBlank(((PdfForm) control).getPdfTemplate());
    }

    /**
     * The page pageIndex of the form's PDF template, with the views of the page's controls that have a frame on
     * the PDF bound to it.
     */
    public static SnappiiPdfFormView createPdfFormView(Context context, Control formControl, int pageIndex, List<SView> pageViews) {
        SnappiiPdfFormView pdfView = new SnappiiPdfFormView(context, ((PdfForm) formControl).getPdfTemplate(), pageIndex);
        for (SView view : pageViews) {
            Control control = formControl.getControlByControlId(view.getControlId());
            if (control instanceof PdfControl && ((PdfControl) control).getPdfFrame() != null) {
                pdfView.bind(view, (PdfControl) control).syncOverlay();
            }
        }
        return pdfView;
    }
}
