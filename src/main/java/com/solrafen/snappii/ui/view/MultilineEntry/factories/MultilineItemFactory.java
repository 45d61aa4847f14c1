/*
 * Builds the presenters for multiline list items by choosing which form controls feed each row.
 * From the supplied controls it keeps only FormInput instances and sorts them with required
 * controls first, then by ascending order. It then takes up to three text-like controls, each with
 * a line count, and the first image-like control. createPresenter hands the same line-count list
 * to every new view, and the same id list and image id to every new presenter, so all rows built
 * by one factory share this layout.
 */
package com.solrafen.snappii.ui.view.MultilineEntry.factories;

import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.ViewGroup;

import com.google.common.collect.FluentIterable;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.DrawingInput;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.ui.view.MultilineEntry.itemviews.MultilineItemView;
import com.solrafen.snappii.ui.view.MultilineEntry.presenters.ItemPresenter;
import com.solrafen.snappii.ui.view.MultilineEntry.presenters.MultilineItemPresenter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MultilineItemFactory implements ItemFactory {

    /**
     * Null when no image-like control was found; the presenter then reports a null URL and the
     * view adds no icon.
     */
    private String imageControlId = null;
    /**
     * One Integer per entry of textControlsIds at the same index, holding 1 or 2 lines; it decides
     * how many TextViews each row gets.
     */
    private List countLinesInText = new ArrayList();
    private List textControlsIds = new ArrayList();

    private final int foregroundColor;
    private final int dimForegroundColor;
    private final Typeface typeface;
    private StateListDrawable backgroundDrawable;


    public MultilineItemFactory(List fieldControls, int foregroundColor, Typeface typeface, StateListDrawable backgroundDrawable, int dimForegroundColor) {
        this.foregroundColor = foregroundColor;
        this.dimForegroundColor = dimForegroundColor;
        this.typeface = typeface;
        this.backgroundDrawable = backgroundDrawable;
        // Sorting before selection means the first three text-like controls picked are the
        // highest-priority ones, not the first in declaration order.
        addControls(
                FluentIterable.from(fieldControls).filter(FormInput.class)
                        .toSortedList(new OrderComparator())
        );
    }

    /**
     * Stops collecting text controls once three are held and keeps only the first image-like
     * control, breaking early when both are satisfied. For example, with an optional scrollable
     * TextInput of order 1, a PhotoInput of order 2 and a required DatetimeInput of order 5, the
     * sorted walk gives text ids [datetime, text], line counts [1, 2] and the photo as the image.
     */
    private void addControls(List<FormInput> controlWrappers) {
        boolean enough = false, enoughImage = false;
        for (FormInput input : controlWrappers) {
            if (!enough && isTextInput(input)) {
                int countLines = getCountLines(input);
                countLinesInText.add(countLines);
                textControlsIds.add(input.getControlId());

            } else if (!enoughImage && isImageInput(input)) {
                imageControlId = input.getControlId();
            }

            // Recomputed after every control so the next iteration skips further text or image
            // candidates as soon as each quota is met.
            enough = 3 <= textControlsIds.size();
            enoughImage = imageControlId != null;

            if (enough && enoughImage) {
                break;
            }
        }
    }

    /**
     * Only a scrollable TextInput gets two lines; every other text-like control, including a
     * non-scrollable TextInput, gets one.
     */
    private int getCountLines(FormInput input) {
        int countLines = 1;
        if(input instanceof TextInput) {
            if (((TextInput) input).isScrollable()) {
                countLines = 2;
            }
        }
        return countLines;
    }

    private boolean isImageInput(FormInput input) {
        return input instanceof PhotoInput
                || input instanceof ChartControl
                || input instanceof CodeInput
                || input instanceof LocationInput
                || input instanceof DrawingInput
                || input instanceof VideoInput
                || input instanceof MultiplePhotoInput;
    }

    private boolean isTextInput(FormInput input) {
        return input instanceof MultipleChoiceList
                || input instanceof DatetimeInput
                || input instanceof CalculatedField
                || input instanceof TextInput;
    }

    @Override
    public ItemPresenter createPresenter(ViewGroup parent) {
        MultilineItemView itemView = new MultilineItemView(parent, countLinesInText, foregroundColor, typeface, backgroundDrawable, dimForegroundColor);
        return new MultilineItemPresenter(itemView, textControlsIds, imageControlId);
    }


    /**
     * Orders required controls before optional ones regardless of order value, so a required
     * control with order 9 sorts ahead of an optional one with order 1. Within the same required
     * flag it compares order ascending, and equal orders compare as 0.
     */
    private static class OrderComparator implements Comparator<FormInput> {

        @Override
        public int compare(FormInput left, FormInput right) {
            int o1 = left.getOrder();
            int o2 = right.getOrder();
            boolean o1Required = left.isRequired();
            boolean o2Required = right.isRequired();

            if (o1Required == o2Required) {
                return o1 < o2 ? -1 : (o1 == o2 ? 0 : 1);
            }

            if (o1Required) return -1;

            return 1;
        }
    }
}
