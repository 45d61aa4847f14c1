package com.solrafen.snappii.draw.tools.interfaces;

public interface HasText {

    void setTextSize(int value);

    int getTextSize();
}
