package com.solrafen.snappii.ui.view.pdf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextPaint;
import android.view.View;

import com.snappii.library.pdf.PdfOverlayBinder;
import com.solrafen.snappii.asynctask.FileLoader;
import com.solrafen.snappii.config.controls.PdfControl;
import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SValue;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * A page of a form's PDF template with the form's controls drawn over it: each control that has a frame on the
 * page (its pdfFrame, in page points) is bound to the view that edits it, and that view's value is drawn in
 * the frame. The template comes through FileLoader (kept in the app's downloads) and is rendered by the
 * platform's PdfRenderer; a page that can't be rendered shows blank, with the values still on it.
 */
@SuppressLint("ViewConstructor")
public class SnappiiPdfFormView extends View {
    private static final int RENDER_SCALE = 2; // bitmap pixels per page point
    private static final float LETTER_WIDTH = 612f;
    private static final float LETTER_HEIGHT = 792f;

    private final Map<String, PdfOverlayBinder> binders = new LinkedHashMap<>();
    private final Paint pagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap page;
    private float pageWidth = LETTER_WIDTH;
    private float pageHeight = LETTER_HEIGHT;

    @SuppressLint("CheckResult")
    public SnappiiPdfFormView(Context context, String templateUrl, int pageIndex) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        pagePaint.setColor(Color.WHITE);
        textPaint.setColor(Color.BLACK);
        Single.fromCallable(() -> render(new FileLoader(templateUrl).load(), pageIndex))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setPage, e -> Timber.e(e, "PDF template %s, page %d", templateUrl, pageIndex));
    }

    private static Bitmap render(File file, int pageIndex) throws IOException {
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(descriptor);
             PdfRenderer.Page pdfPage = renderer.openPage(pageIndex)) {
            Bitmap bitmap = Bitmap.createBitmap(pdfPage.getWidth() * RENDER_SCALE, pdfPage.getHeight() * RENDER_SCALE, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } catch (RuntimeException | Error e) { // a page the platform can't render shows blank
            throw new IOException("Can't render page " + pageIndex + " of " + file, e);
        }
    }

    private void setPage(Bitmap page) {
        this.page = page;
        pageWidth = (float) page.getWidth() / RENDER_SCALE;
        pageHeight = (float) page.getHeight() / RENDER_SCALE;
        invalidate();
    }

    /**
     * Binds the view of a control to the control's frame on this page (again, if it was bound before).
     */
    public PdfOverlayBinder bind(final SView view, PdfControl control) {
        SnappiiFrame frame = control.getPdfFrame();
        RectF rect = new RectF((float) frame.getLeft(), (float) frame.getTop(),
                (float) (frame.getLeft() + frame.getWidth()), (float) (frame.getTop() + frame.getHeight()));
        PdfOverlayBinder binder = new PdfOverlayBinder(rect, () -> getOverlayContent(view));
        binders.put(control.getControlId(), binder);
        return binder;
    }

    private static Object getOverlayContent(SView view) {
        SValue value = view.isVisible() ? view.getValue() : null;
        if (value == null) {
            return null;
        }
        if (value instanceof SImageValue && StringUtils.isNotBlank(((SImageValue) value).getPath())) {
            String path = Uri.parse(((SImageValue) value).getPath()).getPath();
            if (path != null && new File(path).isFile()) {
                return BitmapFactory.decodeFile(path);
            }
        }
        return value.getTextValue();
    }

    public PdfOverlayBinder getBinder(String controlId) {
        return binders.get(controlId);
    }

    public void redraw() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float scale = Math.min(getWidth() / pageWidth, getHeight() / pageHeight);
        if (scale <= 0) {
            return;
        }
        RectF pageRect = new RectF(0, 0, pageWidth * scale, pageHeight * scale);
        canvas.save();
        canvas.translate((getWidth() - pageRect.width()) / 2, 0);
        if (page != null) {
            canvas.drawBitmap(page, null, pageRect, pagePaint);
        } else {
            canvas.drawRect(pageRect, pagePaint);
        }
        for (PdfOverlayBinder binder : binders.values()) {
            binder.draw(canvas, scale, textPaint);
        }
        canvas.restore();
    }
}
