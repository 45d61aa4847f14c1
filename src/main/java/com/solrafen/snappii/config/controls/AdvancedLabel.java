/*
 * Holds the display settings of a text label control, such as its text, themes, opacity,
 * alignment, line count and sizing, HTML and linking flags. It does no parsing: values arrive
 * through the setters and are read back by whatever draws the label. HasFieldId lets the label be
 * tied to a form field.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.themes.BackgroundLabelTheme;
import com.solrafen.snappii.config.themes.TextLabelTheme;

public class AdvancedLabel extends SnappiiButton implements HasFieldId {

    private String text;

    private TextLabelTheme textLabelTheme;

    /**
     * Starts at 1 rather than the double default of 0, so a label whose alpha is never set is not
     * left at zero.
     */
    private double alpha = 1;

    private BackgroundLabelTheme backgroundLabelTheme;

    private int alignment;

    private boolean autoHeight;
    private boolean autoLink;
    private boolean autoShrink;
    /**
     * The field is named isHtml, but its accessors are isHtml() and setHtml().
     */
    private boolean isHtml;

    /**
     * Starts at 0; setLines stores any int without checking its range.
     */
    private int lines = 0;

    /**
     * Starts as FieldId.EMPTY rather than null, so getFieldId returns a non-null value unless
     * setFieldId is given null.
     */
    private FieldId fieldId = FieldId.EMPTY;

    public int getAlignment() {
        return alignment;
    }

    public double getAlpha() {
        return alpha;
    }

    public BackgroundLabelTheme getBackgroundLabelTheme() {
        return backgroundLabelTheme;
    }

    public FieldId getFieldId() {
        return fieldId;
    }

    public int getLines() {
        return lines;
    }

    public String getText() {
        return text;
    }

    public TextLabelTheme getTextLabelTheme() {
        return textLabelTheme;
    }

    public boolean isAutoHeight() {
        return autoHeight;
    }

    public boolean isAutoLink() {
        return autoLink;
    }

    public boolean isAutoShrink() {
        return autoShrink;
    }

    public boolean isHtml() {
        return isHtml;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public void setAutoHeight(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }

    public void setAutoLink(boolean autoLink) {
        this.autoLink = autoLink;
    }

    public void setAutoShrink(boolean autoShrink) {
        this.autoShrink = autoShrink;
    }

    public void setBackgroundLabelTheme(BackgroundLabelTheme backgroundLabelTheme) {
        this.backgroundLabelTheme = backgroundLabelTheme;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public void setHtml(boolean isHtml) {
        this.isHtml = isHtml;
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextLabelTheme(TextLabelTheme textLabelTheme) {
        this.textLabelTheme = textLabelTheme;
    }
}
