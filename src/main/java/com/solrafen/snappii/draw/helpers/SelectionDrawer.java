package com.solrafen.snappii.draw.helpers;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

public class SelectionDrawer {
    private final Paint paint;
    private RectF rect;

    public SelectionDrawer() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(0xFF2196F3);
        paint.setPathEffect(new DashPathEffect(new float[]{12, 8}, 0));
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public void draw(Canvas canvas) {
        if (rect != null) {
            canvas.drawRect(rect, paint);
        }
    }
}
