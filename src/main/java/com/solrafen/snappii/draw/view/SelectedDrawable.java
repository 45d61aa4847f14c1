package com.solrafen.snappii.draw.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.solrafen.snappii.draw.ViewUtils;

/** Dashed frame around the text being edited on the drawing. */
public class SelectedDrawable extends Drawable {
    private final Paint paint;

    public SelectedDrawable(Context context) {
        float width = ViewUtils.dpToPix(context, 1);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(0xFF2196F3);
        paint.setPathEffect(new DashPathEffect(new float[]{4 * width, 3 * width}, 0));
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        float half = paint.getStrokeWidth() / 2;
        rect.inset(half, half);
        canvas.drawRect(rect, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
