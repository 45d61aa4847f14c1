/*
 * Shows one form view as the detail pane beside a list, with a progress overlay on top of it.
 * attach wraps the form in an inflated overlay frame and adds that frame to the given container.
 * show builds a form value around the selected datasource item and pushes it into the form.
 * getState and loadState save and restore the form's value and its own state, keyed by the form's
 * control id, so a saved state is applied only to a form with the same id. showLoading and
 * hideLoading do nothing until attach has created the progress bar.
 */
package com.solrafen.snappii.ui.view.advanced.list.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.widget.ContentLoadingProgressBar;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.ColorUtils;
import com.solrafen.snappii.values.SFormValue;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;

public class SplitScreenDetailView implements DetailView {
    /**
     * Serializable snapshot of the pane; getState fills the map with exactly one entry, for the
     * current form.
     */
    public static class State implements Serializable {
        private static final long serialVersionUID = 4065521302008785854L;
        // control value
        SFormValue detailsViewValue = null;
        // mapping from gallery control id to detail view state
        HashMap<String, Serializable> galleryDetailsStates = new HashMap<String, Serializable>();
    }

    private FormView detailsView;
    private String parentControlId;
    private ContentLoadingProgressBar progressBar = null;

    public SplitScreenDetailView(FormView detailsControlView, String parentControlId) {
        this.detailsView = detailsControlView;
        this.parentControlId = parentControlId;
    }

    @Override
    public void attach(ViewGroup container) {

        // Inflated without a parent; the frame is attached to the container at the end of this
        // method.
        FrameLayout detailFormContainer = (FrameLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.content_progress_overlay, null, false);
        // The overlay background is the theme background colour scaled by the alpha factor 0.33.
        detailFormContainer.setBackgroundColor(ColorUtils.adjustAlpha(SnappiiApplication.getAppTheme().getBackgroundColor(), 0.33f));

        // Index 0 puts the form first in the frame's child order, so the progress bar from the
        // layout draws above it.
        detailFormContainer.addView(detailsView, 0);
        progressBar = (ContentLoadingProgressBar) detailFormContainer.findViewById(R.id.content_progress_bar);
        // The bar starts hidden and appears only through showLoading.
        progressBar.hide();

        container.addView(detailFormContainer);
    }

    @Override
    public Serializable getState() {
        State state = new State();

        state.detailsViewValue = detailsView.getValue();
        // The form state is keyed by control id, so loadState can check that the saved state
        // belongs to this form.
        state.galleryDetailsStates.put(detailsView.getControlId(), detailsView.getState());

        return state;
    }

    @Override
    public void hideLoading() {
        if(progressBar != null) {
            progressBar.hide();
        }
    }

    @Override
    public void hideView() {
        detailsView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void loadState(Serializable state) {
        if (state instanceof State) {
            State savedState = (State) state;
            // State is restored only when the id matches. The value goes in before the form state,
            // and a null saved value leaves the current value in place.
            if (savedState.galleryDetailsStates.containsKey(detailsView.getControlId())) {
                if (savedState.detailsViewValue != null) {
                    detailsView.setValue(savedState.detailsViewValue);
                }
                detailsView.loadState(savedState.galleryDetailsStates.get(detailsView.getControlId()));
            }
        }
    }

    @Override
    public void setActivityResults(Collection results) {
        detailsView.sendActivityResults(results);
    }

    @Override
    public void show(DatasourceItem datasourceItem, DatasourceItem defaultDatasourceItem) {
        String detailControlId = null;
        // Without a form there is nothing to show. The other overload has no such check.
        if(detailsView == null) return;
        detailControlId = detailsView.getControlId();

        show(datasourceItem, detailControlId);
    }

    @Override
    public void show(DatasourceItem item, String itemFormControlId){
        // The parent control id is set before the value is applied.
        detailsView.setParentControlId(parentControlId);
        // The value is tagged with the given control id, which this class does not require to
        // equal the form's own id.
        SFormValue value = new SFormValue(itemFormControlId);
        value.setDatasourceItem(item);
        detailsView.setValue(value);
    }

    @Override
    public void showLoading() {
        if(progressBar != null) {
            progressBar.show();
        }
    }

    @Override
    public void showView() {
        detailsView.setVisibility(View.VISIBLE);
    }
}
