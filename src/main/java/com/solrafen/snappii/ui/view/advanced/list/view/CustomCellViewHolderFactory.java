package com.solrafen.snappii.ui.view.advanced.list.view;

import android.view.ViewGroup;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.view.SButtonListener;
import com.solrafen.snappii.ui.view.SClickable;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cells laid out from the control's cell controls, their values taken from the row's item
 */
public class CustomCellViewHolderFactory implements CellViewHolderFactory {

    private final AdvancedControl control;
    private final SViewFactory viewFactory;
    private final CellViewBackgroundProvider backgroundProvider;

    public CustomCellViewHolderFactory(AdvancedControl control, SViewFactory viewFactory, CellViewBackgroundProvider backgroundProvider) {
        this.control = control;
        this.viewFactory = viewFactory;
        this.backgroundProvider = backgroundProvider;
    }

    private List<Control> getCellControls() {
        return control.getCellControls() == null ? new ArrayList<>() : (List<Control>) control.getCellControls();
    }

    @Override
    public CellViewHolder createCellViewHolder(ViewGroup parent) {
        Map<String, SView> views = new HashMap<>();
        ViewGroup layout = SnappiiApplication.getInstance().getAppModule().getLayoutBuilder().buildLayout(getCellControls(),
                parent.getContext(), null, true, viewFactory, view -> views.put(view.getControlId(), view));
        float scale = (float) ((SnappiiContext) parent.getContext()).getSnappiiResources().getScale();
        int width = control.getCellViewWidth() > 0 ? (int) (control.getCellViewWidth() * scale) : ViewGroup.LayoutParams.MATCH_PARENT;
        int height = control.getCellViewHeight() > 0 ? (int) (control.getCellViewHeight() * scale) : ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        return new CustomCellViewHolder(layout, views);
    }

    private class CustomCellViewHolder extends CellViewHolder implements SButtonListener {
        private final Map<String, SView> views;
        private CellViewAdapter.Listener listener;
        private SFormValue formValue;
        private int position;

        CustomCellViewHolder(ViewGroup itemView, Map<String, SView> views) {
            super(itemView);
            this.views = views;
        }

        @Override
        public void bind(DatasourceItem item, int position, CellViewAdapter.Listener listener) {
            this.position = position;
            this.listener = listener;
            formValue = new SFormValue(control.getControlId());
            formValue.setDatasourceItem(item);
            List<Control> cellControls = getCellControls();
            for (Control cellControl : cellControls) {
                SView view = views.get(cellControl.getControlId());
                if (view == null) {
                    continue;
                }
                SValue value = SValueFactory.createControlValue(cellControl, item);
                if (value != null) {
                    view.setValue(value);
                    formValue.addControlValue(value);
                }
                if (view instanceof SClickable) {
                    ((SClickable) view).setSButtonClickListener(this);
                }
                if (view instanceof Refreshable) {
                    ((Refreshable) view).refresh();
                }
            }
            ControlValueFormulasManager formulasManager = new ControlValueFormulasManager(cellControls, formValue);
            formulasManager.setValueRecalculatedListener((controlId, result) -> {
                SView view = views.get(controlId);
                if (view != null) {
                    view.setValue(result);
                }
            });
            formulasManager.setEnabled(false);
            formulasManager.recalculateAll();
            ViewUtils.setBackgroundDrawable(itemView, backgroundProvider.getBackground(position));
        }

        @Override
        public boolean onSButtonClick(SView view) {
            if (listener != null) {
                listener.onSButtonClicked(position, formValue, view);
            }
            return true;
        }
    }
}
