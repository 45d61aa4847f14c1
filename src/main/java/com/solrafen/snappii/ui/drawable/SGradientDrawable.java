/*
 * Draws a rectangle, optionally rounded or pill-shaped, filled with a solid color or a linear or
 * radial gradient, with an optional stroke band and a soft shadow along the left, right and bottom
 * edges. All settings live in SGradientDrawableState, which newDrawable hands on as the same
 * object, so drawables made from it share it. Every draw call first runs
 * recalculateGradientPoints, which insets the bounds for shadow and stroke, rebuilds the fill
 * shader and resizes the shadow bands. Only then are the shadow, stroke and fill painted. The
 * shadow paints exist only after initShadow has run, and resizeShadow depends on them.
 */
package com.solrafen.snappii.ui.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class SGradientDrawable extends Drawable {

    private static final int GRADIENT_TYPE_LINEAR = 0;
    private static final int GRADIENT_TYPE_RADIAL = 1;

    /**
     * Carries either the solid color or a gradient shader; its color is only set from the state
     * when no gradient colors exist, or by setColor.
     */
    private Paint fillPaint = new Paint();

    /**
     * Null means no stroke is drawn; it is created by initializeWithState when the stored width is
     * zero or more, or by setStroke.
     */
    private Paint strokePaint;

    /**
     * Fill area: the bounds inset by the full stroke width on every side.
     */
    private RectF drawingRect = new RectF();
    /**
     * Not used as a rectangle: (left, top) is the linear gradient's start point and (right,
     * bottom) its end point.
     */
    private RectF gradientRect = new RectF();
    /**
     * Bounds inset by half the stroke width, so a stroke centred on this outline ends exactly at
     * the bounds.
     */
    private RectF strokeRect = new RectF();

    private SGradientDrawableState state;

    public static class SGradientDrawableState extends ConstantState {

        private int alpha = 255;

        private int[] gradientColors;

        private boolean isRoundSides;

        private int shadow;

        private int cornerRadius = 0;

        public int strokeColor;
        /**
         * A negative width means no stroke; initializeWithState only builds a stroke paint for
         * widths of zero or more.
         */
        public float strokeWidth = -1;

        private int color = 0xff000000; // black by default
        private GradientDrawable.Orientation orientation;
        private float gradientRadius;
        /**
         * 0 selects a linear gradient and 1 a radial one; any other value leaves the fill paint
         * without a new shader.
         */
        private int gradientType = 0;
        /**
         * Filled in by the drawable's getConstantState and read back by its
         * getChangingConfigurations.
         */
        int mChangingConfigurations;

        public int getAlpha() {
            return alpha;
        }

        public int getColor() {
            return color;
        }

        public int getCornerRadius() {
            return cornerRadius;
        }

        public int[] getGradientColors() {
            return gradientColors;
        }

        public float getGradientRadius() {
            return gradientRadius;
        }

        public int getGradientType() {
            return gradientType;
        }

        public GradientDrawable.Orientation getOrientation() {
            return orientation;
        }

        public int getShadow() {
            return shadow;
        }

        public int getStrokeColor() {
            return strokeColor;
        }

        public float getStrokeWidth() {
            return strokeWidth;
        }

        public boolean isRoundSides() {
            return isRoundSides;
        }

        @Override
        public Drawable newDrawable() {
            // Passes this state object itself, so the new drawable and the old one share it, and
            // paints are rebuilt from its values.
            return new SGradientDrawable(this);
        }

        public void setAlpha(int alpha) {
            this.alpha = alpha;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
        }

        public void setGradientColors(int[] gradientColors) {
            this.gradientColors = gradientColors;
        }

        public void setGradientRadius(float gradientRadius) {
            this.gradientRadius = gradientRadius;
        }

        public void setGradientType(int gradientType) {
            this.gradientType = gradientType;
        }

        public void setOrientation(GradientDrawable.Orientation orientation) {
            this.orientation = orientation;
        }

        public void setRoundSides(boolean isRoundSides) {
            this.isRoundSides = isRoundSides;
        }

        public void setShadow(int shadow) {
            this.shadow = shadow;
        }

        public void setStrokeColor(int strokeColor) {
            this.strokeColor = strokeColor;
        }

        public void setStrokeWidth(float strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        @Override
        public int getChangingConfigurations() {
            // Reports 0 whatever mChangingConfigurations holds.
            return 0;
        }

    }

    public SGradientDrawable() {
        this(GradientDrawable.Orientation.TOP_BOTTOM, null);
    }

    /**
     * Stores the values in a fresh state without building any paints; stroke and shadow come later
     * through setStroke and setShadow.
     */
    public SGradientDrawable(GradientDrawable.Orientation orientation, int[] gradientColors) {
        super();
        this.state = new SGradientDrawableState();
        state.setOrientation(orientation);
        state.setGradientColors(gradientColors);
    }

    public SGradientDrawable(SGradientDrawableState state) {
        super();
        this.state = state;
        initializeWithState(state);
    }

    /**
     * Computes gradient endpoints for the four diagonal orientations so the color lines run
     * parallel to the other diagonal and the two named corners get the end colors. For w=200,
     * h=100: dx=200*30000/100000=60 and dy=30, so TL_BR runs from (left+60, top-30) to (right-60,
     * bottom+30). The direction (80,160) is perpendicular to the other diagonal (200,-100). In a
     * square dx=dy=0, giving the corners themselves. Any other orientation returns and leaves
     * outRect unchanged.
     */
    private void calculateDiagonalOffsets(RectF rect, RectF outRect, GradientDrawable.Orientation orientation) {
        float h = rect.height();
        float w = rect.width();
        float cl2 = w * w + h * h;

        // The zero-size guard avoids 0/0, which would produce NaN endpoints.
        float dx = w == 0 && h == 0 ? 0 : w * (w * w - h * h) / (cl2 * 2);
        float dy = w == 0 && h == 0 ? 0 : h * (w * w - h * h) / (cl2 * 2);

        float x1, y1, x2, y2;
        switch (orientation) {
            case TL_BR: // draw diagonal from top left to bottom right
                x1 = rect.left + dx;
                y1 = rect.top - dy;
                x2 = rect.right - dx;
                y2 = rect.bottom + dy;
                break;
            case BL_TR: // draw diagonal from bottom left to top right
                x1 = rect.left + dx;
                y1 = rect.bottom + dy;
                x2 = rect.right - dx;
                y2 = rect.top - dy;
                break;
            case TR_BL: // draw diagonal from top right to bottom left
                x1 = rect.right - dx;
                y1 = rect.top - dy;
                x2 = rect.left + dx;
                y2 = rect.bottom + dy;
                break;
            case BR_TL: // draw diagonal from bottom right to top left
                x1 = rect.right - dx;
                y1 = rect.bottom + dy;
                x2 = rect.left + dx;
                y2 = rect.top - dy;
                break;
            default:
                return;
        }
        outRect.set(x1, y1, x2, y2);
    }

    private void initializeWithState(SGradientDrawableState state) {
        // With gradient colors present, the shader supplies the fill, so the plain color is not
        // applied.
        if (state.getGradientColors() == null) {
            fillPaint.setColor(state.getColor());
        }

        if (state.getStrokeWidth() >= 0) {
            strokePaint = new Paint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setDither(true);
            strokePaint.setStrokeWidth(state.getStrokeWidth());
            strokePaint.setColor(state.getStrokeColor());
        }
        
        // The shadow paints are created only for a positive size; resizeShadow needs them.
        if (state.getShadow() > 0) {
            initShadow();
        }
    }
    
    /**
     * The scale is state alpha plus its top bit, which maps 255 to 256 so that >>8 keeps full
     * alpha exact. For example, paint 255 with state 128 gives 255*129>>8 = 128, and with state
     * 255 gives 255*256>>8 = 255.
     */
    private int modulateAlpha(int alpha) {
        return ((alpha * (state.getAlpha() + (state.getAlpha() >> 7))) >> 8);
    }
    
    /*
     * Update bounds in Drawing Rect
     */
    private void recalculateGradientPoints(Canvas canvas) {
        // copyBounds returns a new Rect, so the insets below do not change the drawable's real
        // bounds.
        Rect bounds = copyBounds();
        if (hasShadow) {
            // Makes room for the shadow bands on the left, right and bottom; the top is not inset
            // because no shadow is drawn there.
            bounds.set(bounds.left + state.getShadow(), bounds.top,
                bounds.right - state.getShadow(), bounds.bottom - state.getShadow());
        }
        float strokeWidth = 0f;
        if (strokePaint != null) {
            strokeWidth = strokePaint.getStrokeWidth();
            float halfStrokeWidth = strokeWidth / 2;
            strokeRect.set(bounds.left + halfStrokeWidth, bounds.top + halfStrokeWidth,
                    bounds.right - halfStrokeWidth, bounds.bottom - halfStrokeWidth);
        }

        // The fill sits inside the whole stroke band.
        drawingRect.set(bounds.left + strokeWidth, bounds.top + strokeWidth,
                bounds.right - strokeWidth, bounds.bottom - strokeWidth);

        if (hasShadow) {
            // Uses the body rectangle before the stroke inset. getCornerRadius reads drawingRect
            // when round sides are on, so drawingRect has to be set first.
            resizeShadow(new RectF(bounds), getCornerRadius(), state.getShadow());
        }

        if (state.getGradientColors() != null) {
            if (state.getGradientType() == GRADIENT_TYPE_LINEAR) {
                GradientDrawable.Orientation orientation = state.getOrientation();

                switch (orientation) {
                    case TOP_BOTTOM: // draw the gradient from the top to the bottom
                        // The start and end share x, so the gradient varies only vertically.
                        gradientRect.set(drawingRect.left, drawingRect.top, drawingRect.left, drawingRect.bottom);
                        break;
                    case TR_BL: // draw the gradient along one of the diagonals
                    case BL_TR:
                    case TL_BR:
                    case BR_TL:
                        calculateDiagonalOffsets(drawingRect, gradientRect, orientation);
                        break;
                    case RIGHT_LEFT: // draw the gradient from the right to the left
                        gradientRect.set(drawingRect.right, drawingRect.top, drawingRect.left, drawingRect.top);
                        break;
                    case BOTTOM_TOP: // draw the gradient from the bottom to the top
                        gradientRect.set(drawingRect.left, drawingRect.bottom, drawingRect.left, drawingRect.top);
                        break;
                    // Covers LEFT_RIGHT.
                    default:
                        // draw the gradient from the left to the right
                        gradientRect.set(drawingRect.left, drawingRect.top, drawingRect.right, drawingRect.top);
                        break;
                }

                // With null positions the colors are spread evenly, and CLAMP repeats the end
                // colors beyond the two points.
                fillPaint.setShader(new LinearGradient(gradientRect.left, gradientRect.top, gradientRect.right, gradientRect.bottom,
                    state.getGradientColors(), null, Shader.TileMode.CLAMP));
            } else if (state.getGradientType() == GRADIENT_TYPE_RADIAL) {
                // The center is taken from the shadow-adjusted bounds, not from drawingRect.
                float centerX = ((bounds.right - bounds.left) * 0.5f) + bounds.left;
                float centerY = ((bounds.bottom - bounds.top) * 0.5f) + bounds.top;
                // gradientRadius acts as a fraction of the larger side after removing two more
                // stroke widths. For example, 0.5 on a 100x60 drawingRect with no stroke gives 50.
                float radius = state.getGradientRadius()
                        * Math.max(drawingRect.width() - strokeWidth * 2 , drawingRect.height() - strokeWidth * 2);
                // RadialGradient rejects a radius that is not positive, so zero or negative values
                // are replaced with a tiny positive one.
                if (radius <= 0) {
                    radius = 0.001f;
                }
                fillPaint.setShader(new RadialGradient(centerX, centerY, radius,
                    state.getGradientColors(), null, Shader.TileMode.CLAMP));
            }
        }

        fillPaint.setDither(true);
    }

    /**
     * Null until initShadow runs; each gets its shader in resizeShadow.
     */
    private Paint leftShadowPaint, rightShadowPaint, leftCornerShadowPaint, rightCornerShadowPaint, bottomShadowPaint;
    private boolean hasShadow;

    /**
     * Two-stop fade to transparent; the first array is used when the corner radius is positive,
     * the second, with a lower starting alpha, for square corners.
     */
    private int[] SNADOW_GRADIENT = {0xFF000000, 0x00000000};

    private int[] SNADOW_GRADIENT_2 = {0x56000000, 0x00000000};


    private RectF bottomShadow = new RectF();
    private RectF leftShadow = new RectF();
    private RectF rightShadow = new RectF();
    private RectF leftCornerShadowRect = new RectF();
    private RectF rightCornerShadowRect = new RectF();

    /**
     * Places five shadow pieces outside the body. With bounds (0,0,100,80), radius 10 and shadow
     * 6: bottom (10,70,90,86), left (-6,10,10,70), right (90,10,106,70), left corner
     * (-6,70,10,96), right corner (90,70,116,96), and shadowRadius is 16.
     */
    private void resizeShadow(RectF bounds, int radius, int shadow) {
        int shadowRadius = radius + shadow;
        bottomShadow.set(
                bounds.left + radius,
                bounds.bottom - radius,
                bounds.right - radius,
                bounds.bottom + shadow);

        leftShadow.set(
                bounds.left - shadow,
                bounds.top + radius,
                bounds.left + radius,
                bounds.bottom - radius);

        rightShadow.set(
                bounds.right - radius,
                bounds.top + radius,
                bounds.right + shadow,
                bounds.bottom - radius);

        leftCornerShadowRect.set(
                bounds.left - shadow,
                bounds.bottom - radius,
                bounds.left + radius,
                bounds.bottom + shadowRadius);

        rightCornerShadowRect.set(
                bounds.right - radius,
                bounds.bottom - radius,
                bounds.right + shadowRadius,
                bounds.bottom + shadowRadius);

        // A negative left-band height means the radius exceeds half the height. The bottom band is
        // then narrowed by the shadow on each side, and both corner pieces move inward by the
        // shadow while keeping their size.
        if (leftShadow.height() < 0) {
            bottomShadow.set(
                    bottomShadow.left + shadow,
                    bottomShadow.top,
                    bottomShadow.right - shadow,
                    bottomShadow.bottom);

            leftCornerShadowRect.offsetTo(
                    leftCornerShadowRect.left + shadow,
                    leftCornerShadowRect.top);

            rightCornerShadowRect.offsetTo(
                    rightCornerShadowRect.left - shadow,
                    rightCornerShadowRect.top);
        }

        // Tilts the side gradients slightly toward the bottom. In the example above, a height of
        // 60 with shadow 6 gives cosA≈0.995 and sinA≈0.0995. With a band width of 16 the left
        // gradient starts at (10,72) on the inner edge and fades to (-6,70).
        double len = Math.sqrt(shadow * shadow + leftShadow.height() * leftShadow.height());
        double cosA = leftShadow.height() / len;
        double sinA = shadow / len;

        final float leftShadowWidth = leftShadow.width();

        int[] shadowColors;
        if (radius > 0) {
            shadowColors = SNADOW_GRADIENT;
        } else {
            shadowColors = SNADOW_GRADIENT_2;
        }
        // The center works out to (bounds.left+radius, bounds.bottom-radius), the center of the
        // rounded corner's arc, so the shadow fades outward around the arc.
        leftCornerShadowPaint.setShader(
                new RadialGradient(
                        leftCornerShadowRect.left + shadowRadius,
                        leftCornerShadowRect.top,
                        shadowRadius,
                        shadowColors, null, Shader.TileMode.CLAMP)
        );

        leftShadowPaint.setShader(
                new LinearGradient(
                        Math.round(leftShadow.left + cosA * leftShadowWidth),
                        Math.round(leftShadow.bottom + sinA * leftShadowWidth),

                        leftShadow.left,
                        leftShadow.bottom,
                        shadowColors, null, Shader.TileMode.CLAMP));

        // Mirrors the left band: dark at its inner edge, fading outward and slightly upward.
        rightShadowPaint.setShader(
                new LinearGradient(
                        rightShadow.left,
                        rightShadow.bottom,

                        Math.round(rightShadow.left + cosA * leftShadowWidth),
                        Math.round(rightShadow.bottom - sinA * leftShadowWidth),
                        shadowColors, null, Shader.TileMode.CLAMP));

        // Centered at (bounds.right-radius, bounds.bottom-radius), the right corner's arc center.
        rightCornerShadowPaint.setShader(
                new RadialGradient(
                        rightCornerShadowRect.left,
                        rightCornerShadowRect.top,
                        shadowRadius,
                        shadowColors, null, Shader.TileMode.CLAMP));

        // A vertical fade from the band's top edge, just under the body, down to its outer edge.
        bottomShadowPaint.setShader(
                new LinearGradient(
                        bottomShadow.left,
                        bottomShadow.top,
                        bottomShadow.left,
                        bottomShadow.bottom,
                        shadowColors, null, Shader.TileMode.CLAMP));

    }

    /**
     * Draws plain rectangles; the gradient shaders alone make them look like soft edges.
     */
    private void drawShadow(Canvas canvas) {
        canvas.drawRect(bottomShadow, bottomShadowPaint);
        canvas.drawRect(leftShadow, leftShadowPaint);
        canvas.drawRect(rightShadow, rightShadowPaint);
        canvas.drawRect(leftCornerShadowRect, leftCornerShadowPaint);
        canvas.drawRect(rightCornerShadowRect, rightCornerShadowPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        final boolean useStroke = strokePaint != null;

        // Geometry and shaders are rebuilt on every draw, so setters only need to call
        // invalidateSelf.
        recalculateGradientPoints(canvas);

        if (hasShadow) {
            drawShadow(canvas);
        }

        boolean useRoundCorners = state.getCornerRadius() != 0 || state.isRoundSides();

        // The original alphas are saved so repeated draws do not compound the modulation.
        int fillAlpha = fillPaint.getAlpha();
        int strokeAlpha = strokePaint != null ? strokePaint.getAlpha() : 0;

        // modulated alphas are applied only for this draw call and restored afterwards
        fillPaint.setAlpha(modulateAlpha(fillAlpha));

        if (useStroke) {
            strokePaint.setAlpha(modulateAlpha(strokeAlpha));
        }
        if (useRoundCorners) {
            float rad = getCornerRadius();
            float inRad;
            if (useStroke) {
                // When the radius exceeds the stroke width, the fill radius is rad minus the width
                // and the stroke, centred in its band, uses rad minus half the width. For example,
                // rad 12 and width 4 give 8 and 10. Otherwise both become 0 and the corners are
                // square.
                boolean useInLineAntialias = (rad > strokePaint.getStrokeWidth());
                inRad = useInLineAntialias ? (rad - strokePaint.getStrokeWidth()) : 0;
                rad = useInLineAntialias ? rad - strokePaint.getStrokeWidth() / 2 : 0;
                // Caps the radius at half the shorter side, so round sides give a pill shape.
                rad = Math.min(rad, Math.min(strokeRect.width(), strokeRect.height())*0.5f);

                // Draw consistent roundRect ribbon
                canvas.drawRoundRect(strokeRect, rad, rad, strokePaint);
            } else {
                inRad = rad;
            }
            // The same cap for the fill.
            inRad = Math.min(inRad, Math.min(drawingRect.width(), drawingRect.height())*0.5f);

            // Inner content
            canvas.drawRoundRect(drawingRect, inRad, inRad, fillPaint);
        } else {
            // Square case: the fill is drawn first, then the stroke on top of it.
            canvas.drawRect(drawingRect, fillPaint);
            if (useStroke) {
                canvas.drawRect(strokeRect, strokePaint);
            }
        }

        fillPaint.setAlpha(fillAlpha);
        if (useStroke) {
            strokePaint.setAlpha(strokeAlpha);
        }
    }

    /**
     * Round sides override the stored radius with half of drawingRect's height, truncated; for
     * example, a height of 41 gives 20. The result depends on the latest recalculation.
     */
    private int getCornerRadius() {
        int rad = state.getCornerRadius();
        if (state.isRoundSides()) {
            rad = (int) (drawingRect.height() * 0.5f);
        }
        return rad;
    }

    @Override
    public int getChangingConfigurations() {
        return super.getChangingConfigurations() | state.mChangingConfigurations;
    }

    @Override
    public ConstantState getConstantState() {
        // Records the current flags in the shared state before handing it out.
        state.mChangingConfigurations = getChangingConfigurations();
        return state;
    }

    @Override
    public int getOpacity() {
        // Depends only on the state alpha; any value below 255 reports TRANSLUCENT.
        if (state.getAlpha() == 255) {
            return PixelFormat.OPAQUE;
        }
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Skips invalidation when the alpha is unchanged.
        if (state.getAlpha() != alpha) {
            state.setAlpha(alpha);
            invalidateSelf();
        }
    }

    /**
     * Creates five fresh fill paints on each call and switches shadow drawing on.
     */
    private void initShadow() {
        hasShadow = true;
        leftShadowPaint = new Paint();
        leftShadowPaint.setStyle(Paint.Style.FILL);
        rightShadowPaint = new Paint();
        rightShadowPaint.setStyle(Paint.Style.FILL);
        leftCornerShadowPaint = new Paint();
        leftCornerShadowPaint.setStyle(Paint.Style.FILL);
        rightCornerShadowPaint = new Paint();
        rightCornerShadowPaint.setStyle(Paint.Style.FILL);
        bottomShadowPaint = new Paint();
        bottomShadowPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Updates both the state and the paint; while a gradient shader is set, the shader supplies
     * the colors.
     */
    public void setColor(int color) {
        state.setColor(color);
        fillPaint.setColor(color);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Applies only to the fill paint, not to the stroke or the shadow, and is not stored in
        // the state.
        fillPaint.setColorFilter(cf);
    }

    public void setCornerRadius(int radius) {
        state.setCornerRadius(radius);
        invalidateSelf();
    }

    public void setGradientRadius(float gradientRadius) {
        state.setGradientRadius(gradientRadius);
        invalidateSelf();
    }

    public void setGradientType(int type) {
        state.setGradientType(type);
        invalidateSelf();
    }

    public void setRoundSides(boolean isRoundSides) {
        state.setRoundSides(isRoundSides);
        invalidateSelf();
    }

    /*
     * Shadow is drawn along the left, right and bottom sides
     */
    public void setShadow(int size) {
        // A positive size creates new shadow paints and turns shadow drawing on; the geometry
        // follows on the next draw.
        if (size > 0) {
            initShadow();
        }
        state.setShadow(size);
        invalidateSelf();
    }

    /**
     * The first call creates an anti-aliased stroke paint, and later calls reuse it; the width and
     * color are also stored in the state.
     */
    public void setStroke(float strokeWidth, int strokeColor) {
        if (strokePaint == null) {
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
        }
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
        state.setStrokeWidth(strokeWidth);
        state.setStrokeColor(strokeColor);
        invalidateSelf();
    }

}
