package com.solrafen.snappii.interfaces;

/**
 * A control whose default value is a formula, evaluated by ControlValueFormulasManager.
 */
public interface HasDefaultValueByFormula {
    String getDefaultValue();
}
