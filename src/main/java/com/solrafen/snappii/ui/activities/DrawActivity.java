/*
 * Hosts a DrawView on which the user draws, optionally over an image given as a local path or an
 * http URL, and returns the drawing as a PNG file. On creation the parameters come from the intent
 * or from the restored state. When the image size is unknown, the image is downloaded if needed
 * and measured off the main thread, and only then are the DrawView built and the menu shown. Done
 * writes the bitmap to app storage and finishes with RESULT_OK plus the brush settings, while back
 * asks for confirmation and finishes with RESULT_CANCELED. Saving state writes the current drawing
 * to a file, so a recreated activity reloads the drawing instead of the original image.
 */
package com.solrafen.snappii.ui.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.themes.AppThemeLite;
import com.solrafen.snappii.draw.view.DrawView;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class DrawActivity extends BaseActivity {
    private DrawView drawView;
    /**
     * True once the image size is known and the DrawView exists. It gates the menu and is saved,
     * so a recreated activity skips measuring.
     */
    private boolean isImageLoaded;

    private String imageUrl;
    /**
     * Pixel size given to DrawView.Options and to the sign view in updateSignViewLayout(). It is
     * either passed in or measured from the image file.
     */
    private int srcWidth;
    private int srcHeight;
    private float strokeWidth;
    private int brushColor;
    private boolean isTransparentDrawing;
    private boolean sharingEnabled;
    /**
     * When true, the passed srcWidth and srcHeight are used as they are and the image is never
     * measured.
     */
    private boolean needKeepAspectRatio;
    private String inputName;
    private Disposable measureDisposable;

    /**
     * Visible while the image is measured and during the delayed save.
     */
    ProgressBar progressBar;

    @Override
    public void handleCreate(Intent intent, Bundle savedInstanceState) {
        inflateContent(R.layout.draw_activity_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // A fresh start reads the caller's extras. A recreation reads the keys written by
        // onSaveInstanceState(), which include the path of the saved drawing.
        obtainParameters(savedInstanceState == null ? intent.getExtras() : savedInstanceState);
        setTitle(inputName);

        // Measuring is asynchronous, so in this branch the DrawView is attached later, in the
        // observer's onSuccess. The else branch builds it at once from the known size.
        if(!isImageLoaded && !needKeepAspectRatio && StringUtils.isNotBlank(imageUrl)) {
            measureImage(imageUrl);
        } else {
            isImageLoaded = true;
            attachDrawViewToContainer();
        }
    }

    private void attachDrawViewToContainer() {
        DrawView.Options options = new DrawView.Options();
        AppThemeLite theme = SnappiiApplication.getAppTheme();
        options.width = srcWidth;
        options.height = srcHeight;
        options.backgroundColor = theme.getBackgroundColor();
        options.foregroundColor = theme.getForegroundColor();
        options.pageColor = isTransparentDrawing ? Color.TRANSPARENT : Color.WHITE;

        drawView = new DrawView(this, options);
        drawView.setImageUrl(imageUrl);
        // The float stroke width is truncated, so 10.7 becomes 10.
        drawView.setStrokeWidth((int) strokeWidth);
        drawView.setBrushColor(brushColor);
        getContentContainer().addView(drawView);
    }

    private void measureImage(final String imageUrl) {
        progressBar.setVisibility(View.VISIBLE);

        // Values starting with "http" are fetched through Glide as a local file with a blocking
        // get(). This is acceptable because subscribeOn(io) runs the body on a background thread.
        // Any other value is taken as a local path unchanged.
        Single<String> rxSingleString = Single.create((SingleEmitter<String> emitter) -> {
            if (imageUrl.startsWith("http")) {
                File file = null;
                try {
                    file = GlideApp.with(this).asFile().load(imageUrl).submit().get();
                } catch (Exception e) {
                    emitter.onError(e);
                    return;
                }

                // Emits only while someone is still subscribed. A download failure has already
                // gone to onError.
                if (!emitter.isDisposed()) {
                    emitter.onSuccess(file.getAbsolutePath());
                }
            } else {
                emitter.onSuccess(imageUrl);
            }
        });

        // The creation above and this mapping run on the io scheduler, while the observer below
        // runs on the main thread, where it may touch views.
        rxSingleString.map(url -> {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decoding only the bounds fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url, options);

            boolean needRotateImage = false;
            try {
                needRotateImage = needRotateImage(url);
            } catch (IOException e) {
                // Exceptions.propagate wraps the checked IOException so that it reaches the
                // observer's onError.
                throw Exceptions.propagate(e);
            }

            // The pair is read as (height, width). With an EXIF 90 or 270 degree rotation the
            // stored sides are swapped: a 4000x3000 file tagged ROTATE_90 yields (4000, 3000), so
            // srcHeight becomes 4000 and srcWidth becomes 3000.
            if(needRotateImage) {
                return new Pair<>(options.outWidth, options.outHeight);
            }
            return new Pair<>(options.outHeight, options.outWidth);
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<Pair<Integer, Integer>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        measureDisposable = d;

                    }

                    @Override
                    public void onSuccess(Pair<Integer, Integer> buttonElementPair) {
                        srcHeight = buttonElementPair.first;
                        srcWidth = buttonElementPair.second;
                        isImageLoaded = true;
                        progressBar.setVisibility(View.GONE);
                        attachDrawViewToContainer();
                        // Re-runs onPrepareOptionsMenu now that isImageLoaded is true, which
                        // reveals the drawing menu group.
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onError(Throwable error) {
                        Timber.e(error);
                        // Logs the error, hides the progress bar and shows a toast. isImageLoaded
                        // stays false, so the drawing menu stays hidden.
                        progressBar.setVisibility(View.GONE);
                        showError("Image failed to load");
                    }
                });
    }

    /**
     * Reads the EXIF orientation tag and treats a missing tag as normal. Returns true only for the
     * 90 and 270 degree rotations, the two that swap width and height.
     */
    private static boolean needRotateImage(String imagePath) throws IOException {
        ExifInterface ei = new ExifInterface(imagePath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        return (orientation == ExifInterface.ORIENTATION_ROTATE_90) || (orientation == ExifInterface.ORIENTATION_ROTATE_270);
    }

    // Reads parameters from the intent extras or, after a restore, from savedInstanceState.
    // See onSaveInstanceState() for the saved values.
    private void obtainParameters(Bundle parameters) {
        imageUrl = parameters.getString("image_uri", StringUtils.EMPTY);
        srcWidth = parameters.getInt("src_width", 0);
        srcHeight = parameters.getInt("src_height", 0);
        // Defaults apply when a key is absent: stroke 10, a black brush, an opaque page and
        // sharing on.
        strokeWidth = parameters.getFloat("stroke_width", 10f);
        brushColor = parameters.getInt("brush_color", Color.BLACK);
        isTransparentDrawing = parameters.getBoolean("transparent_drawing", false);
        sharingEnabled = parameters.getBoolean("is_share_enabled", true);
        needKeepAspectRatio = parameters.getBoolean("needKeepAspectRatio", false);
        isImageLoaded = parameters.getBoolean("isImageLoaded", false);
        inputName = parameters.getString("drawInputName", "Draw input");
    }

    private void done() {
        // When an image is set, the sign view is sized to the source dimensions before the bitmap
        // is taken.
        if(!imageUrl.isEmpty()) {
            updateSignViewLayout();
        }
        progressBar.bringToFront();
        progressBar.setVisibility(View.VISIBLE);
        // The DrawView is hidden and the progress bar is raised above it until save() runs.
        drawView.setVisibility(View.GONE);
        saveBitampAfterDelay();
    }

    private void saveBitampAfterDelay() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // save() runs on the main thread 800 ms later. The progress bar is hidden first, so a
        // failed save leaves only the DrawView showing again.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                save();
            }
        }, 800);
    }

    private void save() {
        try {
            Intent result = new Intent();
            // The caller receives the file path together with the brush colour and stroke width in
            // use, under the same keys that obtainParameters() reads.
            File file = saveBitmap(true);
            result.putExtra("image_uri", file.getAbsolutePath());
            result.putExtra("brush_color", drawView.getBrushColor());
            result.putExtra("stroke_width", drawView.getStrokeWidth());

            setResult(RESULT_OK, result);
            finish();
        } catch (Exception e) {
            // On failure the activity stays open and no result is set.
            Timber.e(e, "On save drawing");
            drawView.setVisibility(View.VISIBLE);
        }
    }

    private void share() {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/png");
            // The saved file is converted to a FileProvider URI, and permission for it is attached
            // to the intent before the chooser opens.
            Uri uri = FileUtils.convertUriForFileProvider(this, saveBitmap(false));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            FileUtils.grantUriPermissionForFileProvider(this, uri, intent);
            startActivity(Intent.createChooser(intent, Utils.getLocalString("shareOptionsTitle", "Share Image")));
        } catch (Exception e) {
            Timber.e(e, "On share drawing");
            showError("Image failed to share");
        }
    }

    private File saveBitmap(boolean generateNewFile) throws IOException {
        // Files are named by the current millisecond. Two saves in the same millisecond reuse the
        // name; createNewFile() then leaves the existing file alone and the stream overwrites it.
        String fileName = Long.toString(System.currentTimeMillis()) + ".png";
        File file = InternalStorageProvider.getInstance().getAppStorage().pictures().newFile(fileName);
        file.createNewFile();
        // try-with-resources closes the stream even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            drawView.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        return file;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing the drawing to a file and saving its path as image_uri makes the recreated
        // activity load the strokes as its image. If writing fails, the previous imageUrl is kept.
        if (isImageLoaded) {
            try {
                File file = saveBitmap(false);
                imageUrl = file.getAbsolutePath();
            } catch (IOException ex) {
                Timber.e(ex, "onSaveInstanceState");
            }
        }

        outState.putBoolean("isImageLoaded", isImageLoaded);
        outState.putString("image_uri", imageUrl);
        outState.putInt("src_width", srcWidth);
        outState.putInt("src_height", srcHeight);
        // Before the DrawView exists, the original parameters are saved instead of live values.
        outState.putFloat("stroke_width", drawView != null ? drawView.getStrokeWidth() : strokeWidth);
        outState.putInt("brush_color", drawView != null ? drawView.getBrushColor() : brushColor);
        outState.putBoolean("transparent_drawing", isTransparentDrawing);
        outState.putBoolean("is_share_enabled", sharingEnabled);
        outState.putString("drawInputName", inputName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (measureDisposable != null) {
            measureDisposable.dispose();
        }
    }

    private void sendResult() {
        // Cancelling carries an empty intent, so the caller gets no image_uri.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    private void showError(String error) {
        Toast.makeText(this, error, Toast.LENGTH_LONG).show();
    }

    private void updateSignViewLayout() {
        View v = drawView.getSignView();
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = srcWidth;
        params.height = srcHeight;
        v.setLayoutParams(params);
        // forceLayout plus invalidate make the new size take effect on the next layout and draw
        // pass.
        v.forceLayout();
        v.invalidate();
    }

    @Override
    protected void onBack() {
        // The DrawView gets the back press first. The exit dialog appears only when the DrawView
        // does not consume it, or when no DrawView exists yet, for example while the image is
        // being measured.
        if (drawView == null || !drawView.onBackPressed()) {
            String message = Utils.getLocalString("backFromDrawEditorMessage", "Do you really want to exit? All your data will be lost.");
            String buttonNo = Utils.getLocalString("cancelButton", "Cancel");
            String buttonYes = Utils.getLocalString("okButton", "okButton");

            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setCancelable(false)
                    .setNegativeButton(buttonNo, (dialog, which) -> dialog.dismiss())
                    .setPositiveButton(buttonYes, (dialog, which) -> {
                        dialog.dismiss();
                        // Confirming the exit discards the drawing and cancels.
                        sendResult();
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.draw_activity_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.menu_clear: {
                drawView.clear();
                result = true;
                break;
            }
            case R.id.menu_share: {
                share();
                result = true;
                break;
            }
            case R.id.menu_done: {
                done();
                result = true;
                break;
            }
        }

        // Items not handled here fall through to the base class.
        return result || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The draw group is hidden until the DrawView is attached. Share additionally needs
        // sharingEnabled.
        menu.setGroupVisible(R.id.menu_draw_group, isImageLoaded);
        menu.findItem(R.id.menu_share).setVisible(isImageLoaded && sharingEnabled);

        return super.onPrepareOptionsMenu(menu);
    }
}
