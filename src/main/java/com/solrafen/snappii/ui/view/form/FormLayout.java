package com.solrafen.snappii.ui.view.form;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.widget.NestedScrollView;

import com.solrafen.snappii.ui.view.pdf.SnappiiPdfFormView;

/**
 * One page of a form in its pager: the page's controls (in a scroll container when the page scrolls) and, for a
 * PDF form shown as PDF, the PDF view that the controls are bound to.
 */
public class FormLayout extends FrameLayout {
    private View formView;
    private SnappiiPdfFormView pdfView;

    public FormLayout(Context context) {
        super(context);
    }

    public void setFormView(View formView) {
        if (this.formView != null) {
            removeView(this.formView);
        }
        this.formView = formView;
        if (formView != null) {
            addView(formView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getFormView() {
        return formView;
    }

    public SnappiiPdfFormView getPdfView() {
        return pdfView;
    }

    public void setPdfView(SnappiiPdfFormView pdfView) {
        if (this.pdfView != null) {
            removeView(this.pdfView);
        }
        this.pdfView = pdfView;
        if (pdfView != null) {
            addView(pdfView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** Lays the page out again, after controls were shown, hidden or resized. */
    public void refreshFormLayout() {
        requestLayoutDeep(this);
        invalidate();
    }

    private static void requestLayoutDeep(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                requestLayoutDeep(group.getChildAt(i));
            }
        }
        view.requestLayout();
    }

    public int getFormScrollY() {
        return formView instanceof NestedScrollView ? formView.getScrollY() : 0;
    }

    public void jumpFormToY(int y) {
        if (formView instanceof NestedScrollView) {
            formView.scrollTo(0, y);
        }
    }

    public void scrollFormToY(int y) {
        if (formView instanceof NestedScrollView) {
            ((NestedScrollView) formView).smoothScrollTo(0, y);
        }
    }
}
