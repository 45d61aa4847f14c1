/*
 * Presents an AdvancedControl's detail view as a one-page, full-screen form. The id, title, child
 * controls, ad settings and control lookups all come from the wrapped control. Actions come from
 * the base class unless a non-empty list was supplied. The frame type depends on whether the
 * wrapped control is a gallery in mode 1.
 */
package com.solrafen.snappii.config.controls.dynamic;

import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.AdSettings;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedGalleryControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.ui.view.Constraint;
import com.solrafen.snappii.utils.ServerSearchConditions;

import java.util.Collections;
import java.util.List;

public class AdvancedControlDetailWrapper extends BaseDynamicUniversalForm implements DynamicControl {

    private String controlId;

    private List<Constraint> constraints;

    /**
     * Transient, so Java serialization drops it; every delegating method needs it set through the
     * constructor.
     */
    private transient AdvancedControl advancedControl;

    private SnappiiFrame frame;

    private List<FormAction> actions = null;

    public AdvancedControlDetailWrapper() {
    }

    public AdvancedControlDetailWrapper(AdvancedControl advancedControl) {
        this.advancedControl = advancedControl;
        this.controlId = advancedControl.getDetailViewControlId();
        this.constraints = advancedControl.getConstraints();
        // Uses -1 for both size values, unlike the zero-sized frame of the default form.
        frame = new SnappiiFrame(0, 0, -1, -1);
    }

    @Override
    public List<SnappiiPage> getPages() {
        // A new page is built on each call from the detail title and controls.
        return Collections.singletonList(new SnappiiPage(advancedControl.getDetailViewTitle(), advancedControl.getDetailViewControls()));
    }

    @Override
    public List<Constraint> getConstraints() {
        return constraints;
    }

    @Override
    public int getControlViewType() {
        return 2;
    }

    @Override
    public ControlType getControlType() {
        return ControlType.FULL_SCREEN;
    }

    @Override
    public ServerSearchConditions getUpdateActionServerFilter() {
        return null;
    }

    @Override
    public Control getControl(Config config) {
        return this;
    }

    @Override
    public List<FormAction> getActions() {
        // Null means no usable list was set, so the base class's actions are used.
        return actions == null ? super.getActions() : actions;
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    @Override
    public SnappiiFrame getFrame() {
        return frame;
    }

    @Override
    public ButtonTheme getTheme() {
        return null;
    }

    @Override
    public Control getControlByControlId(String controlId) {
        // Lookups search the wrapped control rather than the page's controls.
        return advancedControl.getControlByControlId(controlId);
    }

    @Override
    public AdSettings getAdSettings() {
        return advancedControl.getAdSettings();
    }

    @Override
    public UniversalForm.FrameType getFrameType() {
        // Only an AdvancedGalleryControl whose gallery mode is 1 gives FIXED_VIEW; every other
        // case gives FULLSCREEN_VIEW.
        boolean isFullScreenCarousel = advancedControl instanceof AdvancedGalleryControl
                && 1 == ((AdvancedGalleryControl) advancedControl).getGalleryMode();
        return isFullScreenCarousel ? UniversalForm.FrameType.FIXED_VIEW : UniversalForm.FrameType.FULLSCREEN_VIEW;
    }

    @Deprecated
    @Override
    public void setActions(List<FormAction> actions) {
        // An empty list is stored as null, so getActions falls back to the base class instead of
        // returning no actions.
        this.actions = actions != null && !actions.isEmpty() ? actions : null;
    }

}
