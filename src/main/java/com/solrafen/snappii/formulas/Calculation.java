/*
 * Holds a mutable description of one formula evaluation: the target control and its id, an
 * optional child id, the formula, the goal, and flags. equals and hashCode use only controlId,
 * childId, formula, goal and the manual flag, so instances matching on those act as one key in
 * hash-based collections.
 */
package com.solrafen.snappii.formulas;

import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.Formula;

import java.util.Objects;

public class Calculation {
    /**
     * The Control object is not part of equals or hashCode, so two instances with the same
     * controlId compare equal even if they hold different Control references.
     */
    private Control control;
    private String controlId;
    private String childId;
    private Formula formula;
    private CalculationGoal goal;
    private boolean isManual;
    /**
     * This flag and alwaysUnique default to false and are ignored by equals and hashCode.
     */
    private boolean simpleFormulaOnly = false;
    private boolean alwaysUnique = false;

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // Because this is an instanceof test, a subclass instance can compare equal to a
        // Calculation.
        if (!(o instanceof Calculation)) return false;
        Calculation that = (Calculation) o;
        return isManual() == that.isManual() &&
                Objects.equals(getControlId(), that.getControlId()) &&
                Objects.equals(getChildId(), that.getChildId()) &&
                Objects.equals(getFormula(), that.getFormula()) &&
                getGoal() == that.getGoal();
    }

    public String getChildId() {
        return childId;
    }

    public Control getControl() {
        return control;
    }

    public String getControlId() {
        return controlId;
    }

    public Formula getFormula() {
        return formula;
    }

    public CalculationGoal getGoal() {
        return goal;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal objects share a hash code.
        // Changing any of these fields after the object is stored in a hash set or map leaves it
        // in the wrong bucket.
        return Objects.hash(getControlId(), getChildId(), getFormula(), getGoal(), isManual());
    }

    public boolean isAlwaysUnique() {
        return alwaysUnique;
    }

    public boolean isManual() {
        return isManual;
    }

    public boolean isSimpleFormulaOnly() {
        return simpleFormulaOnly;
    }

    public void setAlwaysUnique(boolean alwaysUnique) {
        this.alwaysUnique = alwaysUnique;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setControl(Control control) {
        this.control = control;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public void setFormula(Formula formula) {
        this.formula = formula;
    }

    public void setGoal(CalculationGoal goal) {
        this.goal = goal;
    }

    public void setManual(boolean manual) {
        isManual = manual;
    }

    public void setSimpleFormulaOnly(boolean simpleFormulaOnly) {
        this.simpleFormulaOnly = simpleFormulaOnly;
    }
}
