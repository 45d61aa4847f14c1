package com.solrafen.snappii.ui.drawable;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rounded button background (as the subscription dialog's buttons draw it). */
@RunWith(RobolectricTestRunner.class)
public class SGradientDrawableTest {

    @Test
    public void roundSidesWithAStrokeFillTheBoundsInsideTheRoundedOutline() {
        SGradientDrawable drawable = new SGradientDrawable();
        drawable.setRoundSides(true);
        drawable.setStroke(4, Color.RED);
        drawable.setBounds(0, 0, 100, 40);
        List<RectF> rects = new ArrayList<>();
        List<Float> radii = new ArrayList<>();
        drawable.draw(new Canvas() {
            @Override
            public boolean getClipBounds(Rect bounds) {
                bounds.set(0, 0, 50, 40); // only the left half is redrawn
                return true;
            }

            @Override
            public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
                rects.add(new RectF(rect));
                radii.add(rx);
            }
        });
        assertEquals(new RectF(2, 2, 98, 38), rects.get(0)); // the stroke
        assertEquals(new RectF(4, 4, 96, 36), rects.get(1)); // the fill
        assertEquals(14, radii.get(0), 0);
        assertEquals(12, radii.get(1), 0);
    }
}
