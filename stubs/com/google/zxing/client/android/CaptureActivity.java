/*
 * Stand-in for the zxing Barcode Scanner app's CaptureActivity (that app is not served by any
 * registry; zxing-android-embedded serves its Intents and BeepManager). Written from its callers
 * (ScannerIntentBuilder, AdvancedCaptureActivity). The camera is a device: the "capture" here is a
 * picture, given as the intent's data Uri or picked with the system picker, which zxing core
 * decodes with the formats of Intents.Scan.FORMATS. A decoded code goes to handleDecode, which for
 * an Intents.Scan.ACTION caller returns it as Intents.Scan.RESULT / RESULT_FORMAT (RESULT_OK).
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.history.HistoryManager;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.result.ResultHandlerFactory;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class CaptureActivity extends Activity {
    private static final int PICK_IMAGE = 0x5ca;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ViewfinderView viewfinderView;
    private TextView statusView;
    private BeepManager beepManager;
    private HistoryManager historyManager;
    private Uri decodedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        historyManager = new HistoryManager(this);
        beepManager = new BeepManager(this);
        viewfinderView = new ViewfinderView(this);
        statusView = new TextView(this);
        statusView.setGravity(Gravity.CENTER);
        Button pick = new Button(this);
        pick.setText("Scan a picture");
        pick.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), PICK_IMAGE));
        LinearLayout bottom = new LinearLayout(this);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.addView(statusView);
        bottom.addView(pick);
        FrameLayout root = new FrameLayout(this);
        root.addView(viewfinderView);
        root.addView(bottom, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        setContentView(root);
        resetStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Uri data = getIntent().getData();
        if (data != null && !data.equals(decodedUri)) {
            decodedUri = data;
            // after the subclass's onResume (which may clear the history)
            handler.post(() -> decode(data));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri picked = data.getData();
            handler.post(() -> decode(picked));
        }
    }

    private void decode(Uri uri) {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            statusView.setText("The picture can't be read");
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats());
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            handleDecode(result, bitmap, 1f);
        } catch (NotFoundException e) {
            statusView.setText("No code found in the picture");
        }
    }

    private Set<BarcodeFormat> formats() {
        String names = getIntent().getStringExtra(Intents.Scan.FORMATS);
        if (names == null || names.isEmpty()) {
            return EnumSet.allOf(BarcodeFormat.class);
        }
        Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        for (String name : names.split(",")) {
            formats.add(BarcodeFormat.valueOf(name.trim()));
        }
        return formats;
    }

    private void resetStatus() {
        statusView.setText("Place a code in the frame, or scan a picture of it");
    }

    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        ResultHandler resultHandler = ResultHandlerFactory.makeResultHandler(this, rawResult);
        historyManager.addHistoryItem(rawResult, resultHandler);
        if (barcode != null) {
            beepManager.playBeepSoundAndVibrate();
            drawResultPoints(barcode, scaleFactor, rawResult);
            viewfinderView.drawResultBitmap(barcode);
        }
        statusView.setText(resultHandler.getDisplayContents());
        if (Intents.Scan.ACTION.equals(getIntent().getAction())) {
            Intent intent = new Intent(getIntent().getAction());
            intent.putExtra(Intents.Scan.RESULT, rawResult.toString());
            intent.putExtra(Intents.Scan.RESULT_FORMAT, rawResult.getBarcodeFormat().toString());
            if (rawResult.getRawBytes() != null && rawResult.getRawBytes().length > 0) {
                intent.putExtra(Intents.Scan.RESULT_BYTES, rawResult.getRawBytes());
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    protected void drawResultPoints(Bitmap barcode, float scaleFactor, Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        if (points == null || !barcode.isMutable()) {
            return;
        }
        Canvas canvas = new Canvas(barcode);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xC099CC00);
        paint.setStrokeWidth(10f);
        for (ResultPoint point : points) {
            if (point != null) {
                canvas.drawPoint(scaleFactor * point.getX(), scaleFactor * point.getY(), paint);
            }
        }
    }

    public void restartPreviewAfterDelay(long delayMS) {
        handler.postDelayed(() -> {
            viewfinderView.drawViewfinder();
            resetStatus();
        }, delayMS);
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public BeepManager getBeepManager() {
        return beepManager;
    }

    public HistoryManager getHistoryManager() {
        return historyManager;
    }
}
