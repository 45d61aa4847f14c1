package com.snappii.library.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * Binds what a control holds to the control's frame on a PDF page (page points, top-left origin):
 * syncOverlay() takes the content (a text or an image) from its source again, and the page draws it in the
 * frame at the page's scale, the text shrunk to the frame's height and cut at its width, the image fitted.
 */
public class PdfOverlayBinder {

    public interface ContentSource {
        /**
         * @return the text (a CharSequence) or the image (a Bitmap) to show in the frame, or null for nothing
         */
        Object getContent();
    }

    private static final float MAX_TEXT_SIZE = 12f; // points

    private final RectF frame;
    private final ContentSource source;
    private Object content;

    public PdfOverlayBinder(RectF frame, ContentSource source) {
        this.frame = frame;
        this.source = source;
    }

    public RectF getFrame() {
        return frame;
    }

    public void syncOverlay() {
        content = source.getContent();
    }

    public void draw(Canvas canvas, float scale, TextPaint paint) {
        RectF target = new RectF(frame.left * scale, frame.top * scale, frame.right * scale, frame.bottom * scale);
        if (content instanceof Bitmap) {
            Bitmap image = (Bitmap) content;
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()), target, Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(image, matrix, null);
        } else if (content != null && content.toString().length() > 0) {
            paint.setTextSize(Math.min(MAX_TEXT_SIZE * scale, target.height() * 0.8f));
            CharSequence text = TextUtils.ellipsize(content.toString().replace('\n', ' '), paint, target.width(), TextUtils.TruncateAt.END);
            float baseline = target.centerY() - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(text, 0, text.length(), target.left, baseline, paint);
        }
    }
}
