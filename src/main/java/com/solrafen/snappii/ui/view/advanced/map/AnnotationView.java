/*
 * Lays out a fixed set of annotation controls inside a map annotation view, fills them from a
 * data-source item and runs their formulas. The constructor builds the controls' views through
 * LayoutBuilder, collecting them by control id, and then sizes the annotation layer. setValues
 * must come after construction: it writes each control's value, wires click, favorites and chart
 * behaviour, refreshes refreshable views, and finally recalculates formulas. Formula results come
 * back through three inner listeners that update values, enabled state and visibility in the
 * shared id-to-view map. Button clicks are forwarded to an optional Listener together with the
 * last form value passed to setValues.
 */
package com.solrafen.snappii.ui.view.advanced.map;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.formulas.ResultHandler;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.ui.view.LayoutBuilder;
import com.solrafen.snappii.ui.view.SAddToFavoritesButtonView;
import com.solrafen.snappii.ui.view.SButtonListener;
import com.solrafen.snappii.ui.view.SClickable;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.chart.SChartsView;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AnnotationView implements SButtonListener {
    private List annotationControls;
    /**
     * Control id to SView, filled only by the LayoutBuilder callback in buildViews; setValues and
     * the formula listeners find views here, so a control with no created view is skipped by all
     * of them.
     */
    private Map views = new HashMap();
    private View view;
    private FrameLayout containerLayout;
    private SFormValue formValue;
    private Listener listener;
    private MapAnnotationDrawable annotationDrawable;

    public AnnotationView(List annotationControls, SViewFactory viewFactory, View view, MapAnnotationDrawable drawable, int width, int height) {
        this.annotationControls = annotationControls;
        this.view = view;
        this.annotationDrawable = drawable;

        // Looked up before buildViews and setContainerLayoutParams because both use this layer;
        // the inflated view must contain it.
        containerLayout = (FrameLayout) view.findViewById(R.id.map_annotation_layer);

        buildViews(viewFactory);

        setContainerLayoutParams(width, height);
    }

    private void buildViews(SViewFactory viewFactory) {
        SnappiiApplication application = SnappiiApplication.getInstance();
        LayoutBuilder layoutBuilder = application.getAppModule().getLayoutBuilder();
        // Each created SView is registered under its control id as the layout is built, so the map
        // is complete once buildLayout returns.
        ViewGroup mapAnnotationLayout = layoutBuilder.buildLayout(annotationControls, view.getContext(), null, true, viewFactory, new LayoutBuilder.ViewCreatedListener() {
            @Override
            public void onViewCreated(SView sView) {
                views.put(sView.getControlId(), sView);
            }
        });

        // The built layout is handed with the annotation layer to ViewUtils.replaceView to place
        // it in the annotation view.
        ViewUtils.replaceView(containerLayout, mapAnnotationLayout);
    }

    private void performCalculations(SFormValue sFormValue) {
        // A new manager and new listeners are created on every setValues call; they share the
        // views map, so results from this pass reach the views currently shown.
        ControlValueFormulasManager formulasManager = new ControlValueFormulasManager(annotationControls, sFormValue);
        formulasManager.setValueRecalculatedListener(new ValueRecalculatedListener(formulasManager, views));
        formulasManager.setEnableRecalculatedListener(new EnableRecalculatedListener(sFormValue, views));
        formulasManager.setShowRecalculatedListener(new ShowRecalculatedListener(views));

        // The manager is switched off while recalculateAll runs over every control and switched
        // back on afterwards.
        formulasManager.setEnabled(false);
        formulasManager.recalculateAll();
        formulasManager.setEnabled(true);
    }

    /**
     * Writes into the layer's existing LayoutParams, so the layer must already have them; the
     * values are pixels already scaled by the factory.
     */
    private void setContainerLayoutParams(int width, int height) {
        containerLayout.getLayoutParams().height = height;
        containerLayout.getLayoutParams().width = width;
    }

    public View getView() {
        return view;
    }

    @Override
    public boolean onSButtonClick(SView view) {
        if(listener != null){
            listener.onViewClick(view, formValue);
        }
        // The click counts as handled even when no listener is set.
        return true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOrientation(int orientation) {
        annotationDrawable.setOrientation(orientation);
        ViewUtils.setBackgroundDrawable(view, annotationDrawable);

        // The view's padding is taken from the drawable after the orientation change, so content
        // stays inside the drawable's insets for that orientation.
        Rect padding = annotationDrawable.getPadding();
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    /**
     * The form value is kept for click callbacks, and each created value is also added to it so
     * the formulas run at the end can read it.
     */
    public void setValues(SFormValue sFormValue) {
        this.formValue = sFormValue;
        for (Object annotationControlObject : annotationControls) {
            Control annotationControl = (Control) annotationControlObject;

            SView sView = (SView) views.get(annotationControl.getControlId());
            if (sView != null) {
                DatasourceItem datasourceItem = sFormValue.getDatasourceItem();
                SValue sValue = SValueFactory.createControlValue(annotationControl, datasourceItem);
                // A control whose value can't be built keeps its previous view value and is not
                // added to the form value; the rest still get listeners and refreshes.
                if (sValue == null) {
                    Timber.e("Datasource value for " + annotationControl.getControlId() + " is null");
                } else {
                    sView.setValue(sValue);
                    sFormValue.addControlValue(sValue);
                }

                // Clickable views report to this object, which passes the click on with the
                // current form value.
                if (sView instanceof SClickable) {
                    ((SClickable) sView).setSButtonClickListener(this);
                }

                if (sView instanceof SAddToFavoritesButtonView) {
                    ((SAddToFavoritesButtonView) sView).setDatasourceItem(datasourceItem);
                }

                if(sView instanceof SChartsView){
                    ((SChartsView) sView).refresh();
                }
            }
        }

        // Second pass over every created view, not only those of the controls list, so any
        // Refreshable view redraws after all values are set.
        for (SView sView : (Collection<SView>) views.values()) {
            if (sView instanceof Refreshable) {
                ((Refreshable) sView).refresh();
            }
        }


        // Formulas run last so they see every value set above.
        performCalculations(sFormValue);
    }

    /**
     * Applies a recalculated enabled flag to both the control's value and its view.
     */
    private class EnableRecalculatedListener implements ResultHandler.OnEnableRecalculatedListener {
        private final SFormValue annotationFormValue;
        private final Map annotationViews;

        public EnableRecalculatedListener(SFormValue annotationFormValue, Map annotationViews) {
            this.annotationFormValue = annotationFormValue;
            this.annotationViews = annotationViews;
        }

        @Override
        public void enableRecalculated(String controlId, boolean enabled) {
            SValue value = annotationFormValue.getValueByControlId(controlId);
            SView sView = (SView) annotationViews.get(controlId);
            // A value counts as enabled only if the formula enables it and its view is visible, or
            // it has no view; for example enabled=true with a hidden view leaves the value
            // disabled while the view itself is still set enabled.
            boolean viewVisible = sView == null || sView.isVisible();
            if (value != null) {
                value.setEnabled(enabled && viewVisible);
            }

            if (sView != null) {
                sView.setViewEnabled(enabled);
            }
        }
    }

    private class ShowRecalculatedListener implements ResultHandler.OnShowRecalculatedListener {
        private final Map annotationViews;

        public ShowRecalculatedListener(Map annotationViews) {
            this.annotationViews = annotationViews;
        }

        @Override
        public void showRecalculated(String controlId, boolean visible) {
            SView sView = (SView) annotationViews.get(controlId);
            if (sView != null) {
                sView.setVisible(visible);
            }
        }
    }

    /**
     * Pushes a recalculated value into the formulas that depend on it and then into the control's
     * view.
     */
    private class ValueRecalculatedListener implements ResultHandler.OnValueRecalculatedListener {
        private final ControlValueFormulasManager formulasManager;
        private final Map annotationViews;

        public ValueRecalculatedListener(ControlValueFormulasManager formulasManager, Map annotationViews) {
            this.formulasManager = formulasManager;
            this.annotationViews = annotationViews;
        }

        @Override
        public void valueRecalculated(String controlId, SValue result) {
            // Dependent formulas are recalculated before the view is updated, so one result can
            // cascade through a chain of calculated controls.
            formulasManager.recalculateDependentCalc(result);

            SView annotationView = (SView) annotationViews.get(controlId);
            if (annotationView != null) {
                annotationView.setValue(result);
            }
        }
    }


    /**
     * Receives annotation button clicks together with the form value last passed to setValues.
     */
    interface Listener {
        void onViewClick(SView sView, SFormValue formValue);
    }
}
