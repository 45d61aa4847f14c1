package com.solrafen.snappii.formulas;

import com.solrafen.snappii.values.SBooleanValue;
import com.solrafen.snappii.values.SValue;

/**
 * Hands each calculation result to the listener of its goal. Results of enable, show and
 * show-list calculations are SBooleanValues (checked = enabled / visible).
 */
public class ResultHandler {
    private OnValueRecalculatedListener valueRecalculatedListener;
    private OnDefaultValueRecalculatedListener defaultValueRecalculatedListener;
    private OnItemListValueRecalculatedListener itemListValueRecalculatedListener;
    private OnEnableRecalculatedListener enableRecalculatedListener;
    private OnShowRecalculatedListener showRecalculatedListener;
    private OnShowListRecalculatedListener showListRecalculatedListener;

    public void notifyValueRecalculated(Calculation calculation, SValue value) {
        String controlId = calculation.getControlId();
        switch (calculation.getGoal()) {
            case VALUE:
                if (valueRecalculatedListener != null) {
                    valueRecalculatedListener.valueRecalculated(controlId, value);
                }
                break;
            case DEFAULT_VALUE:
                if (defaultValueRecalculatedListener != null) {
                    defaultValueRecalculatedListener.defaultValueRecalculated(controlId, value);
                }
                break;
            case ITEM_LIST_VALUE:
                if (itemListValueRecalculatedListener != null) {
                    itemListValueRecalculatedListener.itemListValueRecalculated(controlId, calculation.getFormula().getFormula(), value);
                }
                break;
            case ENABLE:
                if (enableRecalculatedListener != null) {
                    enableRecalculatedListener.enableRecalculated(controlId, isOn(value));
                }
                break;
            case SHOW:
                if (showRecalculatedListener != null) {
                    showRecalculatedListener.showRecalculated(controlId, isOn(value));
                }
                break;
            case SHOW_LIST:
                if (showListRecalculatedListener != null) {
                    showListRecalculatedListener.showListRecalculated(controlId, calculation.getChildId(), isOn(value));
                }
                break;
        }
    }

    private static boolean isOn(SValue value) {
        return value instanceof SBooleanValue && ((SBooleanValue) value).isChecked();
    }

    public void setDefaultValueRecalculatedListener(OnDefaultValueRecalculatedListener listener) {
        this.defaultValueRecalculatedListener = listener;
    }

    public void setEnableRecalculatedListener(OnEnableRecalculatedListener listener) {
        this.enableRecalculatedListener = listener;
    }

    public void setItemListValueRecalculatedListener(OnItemListValueRecalculatedListener listener) {
        this.itemListValueRecalculatedListener = listener;
    }

    public void setShowListRecalculatedListener(OnShowListRecalculatedListener listener) {
        this.showListRecalculatedListener = listener;
    }

    public void setShowRecalculatedListener(OnShowRecalculatedListener listener) {
        this.showRecalculatedListener = listener;
    }

    public void setValueRecalculatedListener(OnValueRecalculatedListener listener) {
        this.valueRecalculatedListener = listener;
    }

    public interface OnValueRecalculatedListener {
        void valueRecalculated(String controlId, SValue value);
    }

    public interface OnDefaultValueRecalculatedListener {
        void defaultValueRecalculated(String controlId, SValue value);
    }

    public interface OnItemListValueRecalculatedListener {
        /**
         * @param key the mapping formula whose result this is
         */
        void itemListValueRecalculated(String controlId, String key, SValue value);
    }

    public interface OnEnableRecalculatedListener {
        void enableRecalculated(String controlId, boolean enabled);
    }

    public interface OnShowRecalculatedListener {
        void showRecalculated(String controlId, boolean visible);
    }

    public interface OnShowListRecalculatedListener {
        /**
         * @param key the id of the page whose visibility changed
         */
        void showListRecalculated(String controlId, String key, boolean visible);
    }
}
