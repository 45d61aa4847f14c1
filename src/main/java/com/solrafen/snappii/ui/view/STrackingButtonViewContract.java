/*
 * A button view whose enabled and visible state and attach lifecycle are driven by a
 * TrackingPresenter. setPresenter must run before attach, refresh, isRunning, setEnabled or
 * setVisible, since each of these calls the presenter. setEnabled and setVisible store the outside
 * request in the presenter and apply the presenter's combined result, while setDisabled and
 * setHidden set the base view directly.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.config.controls.StopTrackingButton;
import com.solrafen.snappii.ui.mvpPresenters.BasePresenterContract;
import com.solrafen.snappii.ui.mvpPresenters.TrackingPresenter;
import com.solrafen.snappii.ui.mvpView.TrackingViewContract;
import com.solrafen.snappii.values.SValue;

public class STrackingButtonViewContract extends SCustomButtonView implements TrackingViewContract {

    private TrackingPresenter trackingPresenter;

    public STrackingButtonViewContract(Context context, StopTrackingButton config) {
        super(context, config);
    }

    public boolean isRunning() {
        return trackingPresenter.isRunning();
    }

    @Override
    protected void onAttachedToWindow() {
        // The presenter is told about attaching after the base class attaches, and about detaching
        // before the base class detaches.
        super.onAttachedToWindow();
        trackingPresenter.onAttachedView();

    }

    @Override
    protected void onDetachedFromWindow() {
        trackingPresenter.onDetachedView();
        super.onDetachedFromWindow();
    }

    @Override
    public void refresh() {
        trackingPresenter.updateState();
    }

    @Override
    public void setDisabled(boolean disabled) {
        super.setEnabled(!disabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        trackingPresenter.setExternalEnabled(enabled);
        super.setEnabled(trackingPresenter.isEnabled());
    }

    @Override
    public void setHidden(boolean hidden) {
        super.setVisible(!hidden);
    }

    @Override
    public void setIcon(String icon) {
        super.setIcon(icon);
    }

    @Override
    public void setIcon(String icon, String label) {
        // The label text goes into the linked label's value, which is then set back on it; nothing
        // happens when no label is linked.
        super.setIcon(icon);
        SView linkedLabel = getLinkedLabel();
        if (linkedLabel != null) {
            SValue value1 = linkedLabel.getValue();
            value1.setTextValue(label);
            linkedLabel.setValue(value1);
        }
    }

    @Override
    public void setPresenter(BasePresenterContract presenter) {
        // The presenter must be a TrackingPresenter, or this cast throws.
        setPresenter((TrackingPresenter) presenter);
    }

    public void setPresenter(TrackingPresenter presenter) {
        this.trackingPresenter = presenter;
    }

    @Override
    public void setText(String text) {
        super.setText(text);
    }

    @Override
    public void setVisible(boolean visible) {
        trackingPresenter.setExternalVisible(visible);
        super.setVisible(trackingPresenter.isVisible());
    }

}
