/*
 * Double-headed arrow: keeps the parent's head at lastPoint and adds a second head, turned a
 * further 180 degrees, at firstPoint, so the two heads point away from each other.
 */
package com.solrafen.snappii.draw.tools;

import android.graphics.Matrix;

public class Arrow2 extends Arrow1 {
    @Override
    public void drawArrow(float angle) {
        Matrix m = new Matrix();
        if (lastPoint != null) {
            m.setRotate(angle);
            m.postTranslate(lastPoint.x, lastPoint.y);
            currentPath.addPath(arrowPath, m);
        }
        // Clears the first head's rotation and translation before building the transform for the
        // second.
        m.reset();
        if (firstPoint != null) {
            m.setRotate(angle - 180);
            m.postTranslate(firstPoint.x, firstPoint.y);
            currentPath.addPath(arrowPath, m);
        }
    }
}
