/*
 * Binds one SFormValue to a row view. It reads the text of each selected control and an icon URL
 * from the image control, wraps them in a MultilineViewModel and passes that to the view. The
 * constructor registers the presenter as the view's click listener, so edit and delete taps reach
 * the handlers inherited from AbstractItemPresenter.
 */
package com.solrafen.snappii.ui.view.MultilineEntry.presenters;

import android.view.View;

import com.solrafen.snappii.ui.view.MultilineEntry.itemviews.ItemView;
import com.solrafen.snappii.ui.view.MultilineEntry.viewmodels.MultilineViewModel;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SPhotoSetValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SVideoValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MultilineItemPresenter extends AbstractItemPresenter {

    private final ItemView itemView;
    private final String imageControlId;
    private final List textControlsIds;


    public MultilineItemPresenter(ItemView itemView, List textControlsIds, String imageControlId) {
        this.itemView = itemView;
        this.textControlsIds = textControlsIds;
        this.imageControlId = imageControlId;
        itemView.setOnItemClickListener(this);
    }

    /**
     * Returns one string per configured control id, in the same order; a control with no value in
     * this form yields "" so indexes stay aligned with the view's line counts.
     */
    private List getText(SFormValue formValue) {
        ArrayList listText = new ArrayList();
        Iterator controlIdIterator = textControlsIds.iterator();

        while (controlIdIterator.hasNext()) {
            String controlId = (String) controlIdIterator.next();
            SValue value = formValue.getValueByControlId(controlId);
            listText.add(value == null ? "" : value.getTextValue());
        }

        return listText;
    }


    @Override
    public void bind(SFormValue value) {
        // The base class must store the value first so later edit and delete callbacks report this
        // form value.
        super.bind(value);
        String iconUrl = getImageUrl(value);
        List values = getText(value);
        MultilineViewModel viewModel = new MultilineViewModel(values, iconUrl);
        itemView.setValue(viewModel);
    }

    /**
     * Returns null when no image control is configured, and "" when the control is absent from
     * this form or has no URL. Otherwise it takes an image's path, a video's thumbnail, or the
     * first photo's URL from a non-empty photo set.
     */
    public String getImageUrl(SFormValue formValue) {
        if (imageControlId == null) return null;
        SValue image = formValue.getValueByControlId(imageControlId);
        if (image == null) return "";

        String url = null;
        if (image instanceof SImageValue) {

            url = ((SImageValue) image).getPath();

        } else if (image instanceof SVideoValue) {

            url = ((SVideoValue) image).getThumbnail();

        } else if (image instanceof SPhotoSetValue && !image.isEmpty()) {
            // The isEmpty check above keeps get(0) from running on an empty photo set.
            url = ((SPhotoSetValue.PhotoItem) ((SPhotoSetValue) image).getData().get(0)).getUrl();
        }
        return  url != null ? url : "";
    }

    @Override
    public View getView() {
        return itemView.getView();
    }



}
