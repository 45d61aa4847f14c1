/*
 * Pairs a Calculation with the SValue it produced, assigned once by the constructor.
 */
package com.solrafen.snappii.formulas;

import com.solrafen.snappii.values.SValue;

public class CalculationResult {
    Calculation calculation;
    SValue value;

    public CalculationResult(Calculation calculation, SValue value) {
        this.calculation = calculation;
        this.value = value;
    }
}
