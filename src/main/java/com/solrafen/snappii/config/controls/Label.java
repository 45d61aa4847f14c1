package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

/**
 * A text label: fixed "text", or the value of a field of the shown item ("<fieldId>" text or
 * "textFieldId"), with its "color", "fontSize" and alignment; "forButton" labels a button
 * ("linkedButtonId") and follows its visibility.
 */
public class Label extends SnappiiButton implements HasFieldId {

    private String text = "";
    private FieldId textFieldId = FieldId.EMPTY;
    private int color = 0xFF000000;
    private double fontSize = 13;
    private String textAlignment = "left";
    private String verticalAlign = "middle";
    private int dataSourceId = -1;
    private boolean forButton;

    public Label(Control control) {
        super(control);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextFieldId(FieldId textFieldId) {
        this.textFieldId = textFieldId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public String getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(String textAlignment) {
        this.textAlignment = textAlignment;
    }

    public String getVerticalAlign() {
        return verticalAlign;
    }

    public void setVerticalAlign(String verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public int getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(int dataSourceId) {
        this.dataSourceId = dataSourceId;
    }

    public boolean isForButton() {
        return forButton;
    }

    public void setForButton(boolean forButton) {
        this.forButton = forButton;
    }

    @Override
    public FieldId getFieldId() {
        return textFieldId;
    }
}
