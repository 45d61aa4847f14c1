/*
 * Base for menu actions that produce a new value for a PDF field and push it, together with the
 * field, to one optional listener.
 */
package com.solrafen.snappii.ui.view.PDFForms.actions;

import com.solrafen.snappii.ui.view.PDFForms.PdfField;

public abstract class SetItemValueAction extends ItemMenuAction {

    protected FieldValueListener fieldValueListener;

    public SetItemValueAction(String text, PdfField fieldOptions) {
        super(text, fieldOptions);
    }

    protected void notifyValueChanged(String value) {
        // Without a listener the value is silently dropped, so setFieldValueListener must be
        // called before the action runs.
        if (fieldValueListener != null) {
            fieldValueListener.setFieldValue(getItemOptions(), value);
        }
    }

    public void setFieldValueListener(FieldValueListener fieldValueListener) {
        this.fieldValueListener = fieldValueListener;
    }

    public interface FieldValueListener {
        void setFieldValue(PdfField fieldOptions, String value);
    }
}
