/*
 * Builds an ExpandableAbsoluteLayout from a control list. Controls that fail the button check or
 * are invisible are skipped, and a view is made for each remaining control. A size spec is chosen
 * from the view and control type, and the view is added at the control's frame with its auto-move
 * flag. Created views are reported to the listener and collected by control id, then linked once
 * all are added. A failure on one control is logged and only that control is dropped.
 */
package com.solrafen.snappii.ui;

import android.content.Context;
import android.view.ViewGroup;

import com.solrafen.snappii.config.controls.AdvancedControlBase;
import com.solrafen.snappii.config.controls.AdvancedMapControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.mvpView.SimpleLabelViewContract;
import com.solrafen.snappii.ui.view.AbstractLayoutBuilder;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.MultilineEntry.MultilineEntryView;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

class ExpandableAbsoluteLayoutBuilder extends AbstractLayoutBuilder {
    @Override
    public ViewGroup buildLayout(List allControls, Context context, DatasourceItem item,
                                           boolean editMode, SViewFactory viewFactory, LayoutBuilder.ViewCreatedListener viewCreatedListener) {

        Map<String, SView> newViewHash = new HashMap<>();

        ExpandableAbsoluteLayout layout = new ExpandableAbsoluteLayout(context);

        for (Control control : (List<Control>) allControls) {
            try {
                if (!checkButtonOnAllowed(control) || isInvisibleControl(control)) {
                    continue;
                }
                //detects if allow edit also influences how view items are created (or displayed)
                SView view = viewFactory.createView(control, item, editMode);
                if (view == null) {
                    Timber.e("Cannot createDataHolder View");
                    continue;
                }

                // -1: frame size, -2: fill parent, -3: content height, -4: content height not below the frame
                int sizeSpec = -1;
                // Checks run in order and the first match wins; for example, an auto-height label
                // gets -3 even if its control is a frame type.
                if (view instanceof SimpleLabelViewContract) {
                    sizeSpec = ((SimpleLabelViewContract) view).isAutoHeight()
                            ? -3
                            : -1;
                } else  if (view instanceof MultilineEntryView || view instanceof STableInputView) {
                    sizeSpec = -3;
                } else if (ControlType.FULL_SCREEN.equals(control.getControlType())) {
                    sizeSpec = -2;
                } else if (!(control instanceof AdvancedMapControl)
                        && control instanceof AdvancedControlBase
                        && ControlType.FRAME.equals(control.getControlType())) {
                    sizeSpec = -4;
                } else if (control instanceof TextInput) {
                    // Text inputs grow with their content only when auto extension is on.
                    sizeSpec = ((TextInput) control).getAutoExtension() ? -3 : -1;
                }

                // The auto-move flag decides whether hiding this view pulls later views up.
                layout.addView(view, control.isAutoMoveIfHidden(), sizeSpec, control.getFrame());

                newViewHash.put(control.getControlId(), view);
                if (viewCreatedListener != null) {
                    viewCreatedListener.onViewCreated(view);
                }
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
        try {
            // Linking runs only after every view exists; if it fails, the error is logged and the
            // layout is still returned.
            linkViews(newViewHash);
        } catch (Exception ex) {
            Timber.e(ex);
        }

        return layout;
    }
}
