package com.solrafen.snappii.ui.view;

import java.io.Serializable;

/**
 * A layout constraint of a control (config "constraints", read with Gson, or made for the dynamic list forms): its
 * edge or size equals the related item's ("parent", "content" or a control id) property times the multiplier plus
 * the constant.
 */
public class Constraint implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum ConstraintType {
        LEFT, RIGHT, TOP, BOTTOM, WIDTH, HEIGHT
    }

    public enum BindedProperty {
        LEFT, RIGHT, TOP, BOTTOM, WIDTH, HEIGHT
    }

    private ConstraintType type;
    private String relatedItem;
    private BindedProperty bindedProperty;
    private double constant;
    private double multiplier = 1.0;

    public Constraint(ConstraintType type, String relatedItem, BindedProperty bindedProperty, double constant,
                      double multiplier) {
        this.type = type;
        this.relatedItem = relatedItem;
        this.bindedProperty = bindedProperty;
        this.constant = constant;
        this.multiplier = multiplier;
    }
}
