/*
 * Lists the purposes a Calculation result can serve.
 */
package com.solrafen.snappii.formulas;

public enum CalculationGoal {
    DEFAULT_VALUE,
    VALUE,
    ITEM_LIST_VALUE,
    ENABLE,
    SHOW,
    SHOW_LIST
}
