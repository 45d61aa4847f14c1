package com.solrafen.snappii.draw.tools.interfaces;

import android.graphics.Point;

public interface Movable extends SelectableTool {

    boolean contains(float x, float y);

    Point move(Point offset);

    float scale(float scale);
}
