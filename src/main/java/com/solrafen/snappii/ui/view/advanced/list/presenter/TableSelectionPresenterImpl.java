package com.solrafen.snappii.ui.view.advanced.list.presenter;

import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.database.DataSourceUtils;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.advanced.list.view.AdvancedControlView;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableSelectionValue;
import com.solrafen.snappii.values.SValue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks rows for a table input or a data mapping: the checked rows are the view's STableSelectionValue,
 * which goes back to the form that opened the selection
 */
public class TableSelectionPresenterImpl extends AdvancedListPresenterImpl {

    public TableSelectionPresenterImpl(AdvancedControl control, DatasourceItem parentDatasourceItem, DataSourceDataProvider dataProvider,
                                       DataLoader dataLoader, NewSnappiiRequestor requestor, DataSourceInteractor dataSourceInteractor,
                                       AdvancedControlView view) {
        super(control, parentDatasourceItem, dataProvider, dataLoader, requestor, dataSourceInteractor, view);
    }

    @Override
    protected CheckManager createCheckManager() {
        return new SelectionCheckManager();
    }

    private TableSelectionControl getSelectionControl() {
        return TableSelectionControl.getTableSelectionControl(getControl());
    }

    @Override
    public void onItemClick(int position) {
        onItemCheck(position, !getDataProvider().isItemChecked(position));
    }

    @Override
    public void onItemCheck(int position, boolean isChecked) {
        super.onItemCheck(position, isChecked);
        if (isChecked && getSelectionControl().getSelectionMode() == TableSelectionControl.SelectionMode.DATA_MAPPING) {
            // one row fills the mapped inputs
            getView().dataInvalidated();
        }
    }

    /**
     * The rows of the selection by item hash, kept in the order they were checked
     */
    private class SelectionCheckManager extends DatasourceMultipleItemCheckManager {
        private final Map<Integer, SFormValue> rows = new LinkedHashMap<>();
        private STableSelectionValue loadedValue;

        private void loadFromView() {
            if (view == null) {
                return;
            }
            SValue value = view.getValue();
            if (value instanceof STableSelectionValue && value != loadedValue) {
                STableSelectionValue selection = (STableSelectionValue) value;
                rows.clear();
                checked.clear();
                List<Integer> hashes = selection.getItemsHashCodes();
                List<SFormValue> selectedRows = selection.getRows();
                for (int i = 0; i < hashes.size() && i < selectedRows.size(); i++) {
                    if (hashes.get(i) != null) {
                        checked.add(hashes.get(i));
                        rows.put(hashes.get(i), selectedRows.get(i));
                    }
                }
                loadedValue = selection;
            }
        }

        private SFormValue createRow(DatasourceItem item) {
            TableSelectionControl control = getSelectionControl();
            SFormValue row = new SFormValue(control.getControlId());
            List<SValue> values = DataSourceUtils.getSValues(item.getDataSourceId(), (List) control.getFields(), item.getValues());
            for (SValue value : values) {
                row.addControlValue(value);
            }
            row.setDatasourceItem(item);
            return row;
        }

        private void storeToView() {
            TableSelectionControl control = getSelectionControl();
            STableSelectionValue selection = new STableSelectionValue(control.getControlId());
            selection.setFields(control.getFields());
            selection.setHasCondition(ControlType.INVISIBLE.equals(control.getControlType()));
            for (Map.Entry<Integer, SFormValue> entry : rows.entrySet()) {
                selection.add(entry.getValue(), entry.getKey());
            }
            loadedValue = selection;
            if (view != null) {
                view.setValue(selection);
            }
        }

        @Override
        public int getItemCheckedCount() {
            loadFromView();
            return super.getItemCheckedCount();
        }

        @Override
        public boolean isItemChecked(Object item) {
            loadFromView();
            return super.isItemChecked(item);
        }

        @Override
        public void setCheckedItems(List items) {
            loadFromView();
            for (Object item : items) {
                setChecked((DatasourceItem) item, true);
            }
            storeToView();
        }

        private void setChecked(DatasourceItem item, boolean isChecked) {
            int hash = getItemHashCode(item);
            if (isChecked) {
                if (getSelectionControl().getSelectionMode() == TableSelectionControl.SelectionMode.DATA_MAPPING) {
                    checked.clear();
                    rows.clear();
                }
                checked.add(hash);
                rows.put(hash, createRow(item));
            } else {
                checked.remove(hash);
                rows.remove(hash);
            }
        }

        @Override
        public void setItemChecked(Object item, boolean isChecked) {
            loadFromView();
            setChecked((DatasourceItem) item, isChecked);
            storeToView();
        }

        @Override
        public void uncheckAllItems() {
            loadFromView();
            checked.clear();
            rows.clear();
            storeToView();
        }
    }
}
