package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ExpandedSnappiiPage;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.form.FormLayout;
import com.solrafen.snappii.ui.view.pdf.FormMode;
import com.solrafen.snappii.ui.view.pdf.SnappiiPdfFormView;
import com.solrafen.snappii.ui.view.pdf.SnappiiPdfFormViewKt;

/**
 * The pages of a form: each page's controls (scrolling unless the form is a fixed view); a PDF
 * form shown as PDF puts the page of its document over them, with the controls bound to it.
 */
public class FormPageAdapter extends BaseFormPageAdapter {
    private final SparseArray<FormLayout> layouts = new SparseArray<>();
    private FormMode mode = FormMode.FORM;

    public FormPageAdapter(SViewFactory sViewFactory) {
        super(sViewFactory);
    }

    @Override
    protected FormLayout createFormLayout(SnappiiPage page, Context context, ViewGroup container, int position) {
        FormLayout formLayout = new FormLayout(context);
        if (page != null) {
            ViewGroup pageLayout = createPageLayout(context, page, position);
            formLayout.setFormView(isFixedView(page.getControls()) ? pageLayout : createScrollableContainer(pageLayout, context));
            Control formControl = SnappiiApplication.getConfig().getControlById(formValue.getControlId());
            if (SnappiiPdfFormViewKt.canDisplayAsPdfForm(formControl)) { // FormView binds the controls in both modes
                formLayout.setPdfView(SnappiiPdfFormViewKt.createPdfFormView(context, formControl, position, getViewsOnPage(position)));
                formLayout.getPdfView().setVisibility(mode == FormMode.PDF ? View.VISIBLE : View.GONE);
            }
        }
        layouts.put(position, formLayout);
        return formLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (layouts.get(position) == object) {
            layouts.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    public FormMode getMode() {
        return mode;
    }

    public String getPageIcon(int position) {
        SnappiiPage page = getPage(position);
        return page instanceof ExpandedSnappiiPage ? ((ExpandedSnappiiPage) page).getIcon() : null;
    }

    public SnappiiPdfFormView getPdfView(int position) {
        FormLayout layout = layouts.get(position);
        return layout != null ? layout.getPdfView() : null;
    }

    /**
     * Shows the pages again as a form or as the PDF document.
     */
    public void switchMode(FormMode mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        for (int i = 0; i < pages.size(); i++) {
            pages.set(i, new PageInfo(pages.get(i).getPage()));
        }
        notifyDataSetChanged();
    }
}
