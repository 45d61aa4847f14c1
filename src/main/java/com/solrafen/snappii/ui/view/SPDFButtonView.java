/*
 * Button for a PDF whose image shows whether the PDF is already in the downloads cache. refresh
 * picks the loaded or the not-loaded image URL and then re-applies the value so the button shows
 * it. Each value setter narrows its argument to SPdfButtonValue and ends in the superclass setter.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.config.controls.PDFButton;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SPdfButtonValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

public class SPDFButtonView extends SCustomButtonView implements Refreshable {
    public SPDFButtonView(Context context, PDFButton control) {
        super(context, control);
    }

    @Override
    public void setValue(SImageValue value) {
        setValue((SPdfButtonValue) value);
    }

    @Override
    public void setValue(SValue value) {
        setValue((SPdfButtonValue) value);
    }

    public void setValue(SPdfButtonValue value) {
        super.setValue(value);
    }

    /**
     * True when the cache file for the value's PDF URL, with the "pdf" extension, exists on
     * storage.
     */
    public boolean isLoaded() {
        return InternalStorageProvider.getInstance().getAppStorage().downloads()
                .newCachedFile(((SPdfButtonValue) getValue()).getPdfUrl(), "pdf", 2).exists();
    }

    @Override
    public void refresh() {
        // The loaded image is used only when its URL is not blank and the PDF is cached. Otherwise
        // the not-loaded image is shown.
        if (StringUtils.isNotBlank(((SPdfButtonValue) getValue()).getLoadedImageUrl()) &&
                isLoaded()) {
            ((SPdfButtonValue) getValue()).setPath(((SPdfButtonValue) getValue()).getLoadedImageUrl());
        } else {
            ((SPdfButtonValue) getValue()).setPath(((SPdfButtonValue) getValue()).getNotLoadedImageUrl());
        }
        setValue((SPdfButtonValue) getValue());
    }
}
