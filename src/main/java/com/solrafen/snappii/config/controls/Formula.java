package com.solrafen.snappii.config.controls;

import java.io.Serializable;

/**
 * A formula text of the config (show/hide, enable/disable or a calculation). An inverted formula
 * hides or disables when its result is true.
 */
public class Formula implements Serializable {

    private String formula = "";
    private boolean inverted;

    public Formula() {
    }

    public Formula(String formula) {
        this.formula = formula;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }

    public boolean isInverted() {
        return inverted;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
}
