/*
 * Photo or drawing input control that shows an icon-styled image and keeps the chosen picture as
 * an SImageValue. createView picks the type and copies the scale type, required flag and
 * resolution from the control config. A click is forwarded to the button listener, and the picture
 * arrives later through onActivityResult. Every result path (camera file, library or cloud Uri
 * copied into app storage, drawing path) ends in setResult, which builds a value and hands it to
 * setValue; setValue re-keys it to this view's control id and shows or hides the image. Brush
 * settings are saved and restored through getState/loadState, for drawing inputs only.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.config.controls.BasePhotoInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DrawingInput;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.Scalable;
import com.solrafen.snappii.interfaces.HasSerializableState;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.MultiplePhotoInput.MultiplePhotoPresenter;
import com.solrafen.snappii.ui.view.styled.ImageIconInputView;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SValue;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SImageInputView extends ImageIconInputView implements WaitActivityResult, SCanBeCleared, HasSerializableState {

    private static final float DEFAULT_BRUSH_SIZE = 10f;
    private static final int DEFAULT_BRUSH_COLOR = Color.BLACK;
    /**
     * Type codes passed to the constructor; any type other than Drawing_type is treated as a photo
     * input, both for the icon and for state saving.
     */
    private static final int Photo_type = 1;
    private static final int Drawing_type = 2;
    private SImageValue value = SImageValue.createEmpty();
    private int type;
    private int brushColor = DEFAULT_BRUSH_COLOR;
    private float brushSize = DEFAULT_BRUSH_SIZE;

    /**
     * Resolution setting copied from BasePhotoInput; 0 (the default) means needCompression is
     * false and pictures are stored as received.
     */
    private int resolution = 0;

    public SImageInputView(Context context, int type) {
        super(context);
        init(type);
    }

    private void init(int type) {
        this.type = type;
        int resId = Drawing_type == type ? R.drawable.ic_input_drawing : R.drawable.ic_input_photo;
        initIconResourceId(resId);
    }

    /**
     * Builds a new ".jpg" file in the app pictures storage, named from the current time in
     * milliseconds; it is used both for library copies and for compression output.
     */
    private File getImageFile() {
        InternalStorageProvider internalStorageProvider = InternalStorageProvider.getInstance();
        String fileName = Long.toString(System.currentTimeMillis()) + ".jpg";
        return internalStorageProvider.getAppStorage().pictures().newFile(fileName);
    }

    /**
     * Compresses to the maximum size that getResolutionInPx gives for the resolution setting,
     * writing into a fresh storage file. On IOException the error is only logged and the method
     * returns before setResult, so the current value stays unchanged.
     */
    private void compressPhoto(File original) {
        int widthPx = MultiplePhotoPresenter.getResolutionInPx(resolution);
        File outputPicture = getImageFile();
        String compressedFilePath;
        try {
            compressedFilePath = new Compressor(getContext()).setMaxWidth(widthPx).setMaxHeight(widthPx)
                    .setDestinationDirectoryPath(outputPicture.getParent()).compressToFile(original, outputPicture.getName()).getAbsolutePath();
        } catch (IOException e) {
            Timber.e(e);
            return;
        }
        setResult(compressedFilePath);
    }

    /**
     * Streams the content behind the Uri into a new storage file. It returns null when the file
     * could not be created or when any exception happens while opening or writing. Callers treat
     * null as "consume the result but change nothing".
     */
    private File copyPictureFromLibrary(Uri photoUri) {
        File outputPhoto = getImageFile();
        if (outputPhoto == null) {
            return null;
        }
        try {
            InputStream is = getContext().getContentResolver().openInputStream(photoUri);
            FileUtils.writeStreamToFile(is, outputPhoto);
            return outputPhoto;
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    /**
     * Factory used for both photo and drawing controls; only DrawingInput yields Drawing_type.
     */
    public static SImageInputView createView(Context context, Control control) {
        final int type;
        if (control instanceof DrawingInput) {
            type = Drawing_type;
        } else {
            type = Photo_type;
        }

        SImageInputView inputView = new SImageInputView(context, type);
        inputView.setControlId(control.getControlId());

        // FIT_XY is kept unless the control implements Scalable and supplies its own scale type.
        ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;
        if (control instanceof Scalable) {
            scaleType = ((Scalable) control).getImageScaleType();
        }
        inputView.setScaleType(scaleType);

        if (control instanceof FormInput) {
            inputView.setRequired(((FormInput) control).isRequired());
        }

        if (control instanceof BasePhotoInput) {
            inputView.resolution = ((BasePhotoInput) control).getResolution();
        }

        return inputView;
    }

    /**
     * Null becomes an empty value tagged with this control id; otherwise the stored value is
     * value.clone(getControlId()), not the argument itself. The image is shown only when the value
     * is non-empty and its path is not blank. The view listener is notified on every call,
     * including from clear.
     */
    public void setValue(@Nullable SImageValue value) {
        this.value = value;
        if (this.value == null) {
            this.value = SImageValue.createEmpty();
            this.value.setControlId(getControlId());
        } else {
            this.value = this.value.clone(getControlId());
        }
        String imagePath = this.value.getPath();
        if (this.value.isEmpty() || StringUtils.isBlank(imagePath)) {
            hideImage();
        } else {
            showImage(imagePath);
        }
        notifyViewListener(this.value);
    }

    @Override
    public void setValue(@Nullable SValue value) {
        setValue((SImageValue) value);
    }

    @Override
    protected void onClickInternal(View v) {
        if (sButtonClickListener != null) {
            sButtonClickListener.onSButtonClick(this);
        }
    }

    /**
     * getValue returns a clone, so the emptied copy must be passed back through setValue to take
     * effect. Brush size and color reset to defaults after that. Unlike setResult, this does not
     * notify the user input listener.
     */
    @Override
    public void clear() {
        SImageValue nullValue = getValue();
        nullValue.setEmpty(true);
        nullValue.setPath(null);
        nullValue.setTextValue(null);
        setValue(nullValue);
        brushSize = DEFAULT_BRUSH_SIZE;
        brushColor = DEFAULT_BRUSH_COLOR;
    }

    /**
     * Acts only on a real change and mirrors the enabled flag into the stored value.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (isEnabled() != enabled) {
            super.setEnabled(enabled);
            if (this.value != null) {
                this.value.setEnabled(enabled);
            }
        }
    }

    /**
     * Returns false for results aimed at another control so they can be routed elsewhere. For this
     * control it returns true whether or not the result was OK or the action type was recognised.
     */
    @Override
    public boolean onActivityResult(SBundle result) {
        if (!getControlId().equals(result.getControlId())) {
            return false;
        }

        int code = result.getResultCode();
        if (code == Activity.RESULT_OK) {
            // The "activityResultType" extra selects the source; a missing key yields "", which
            // matches no case and is ignored.
            String actionType = result.getBundle().getString("activityResultType", "");
            File photo;
            switch (actionType) {
                case "takePhotoOption":
                    String outputPath = result.getBundle().getString(MediaStore.EXTRA_OUTPUT);
                    // A camera result with no output path is ignored.
                    if (outputPath != null) {
                        photo = new File(outputPath);
                        handleResult(photo);
                    }
                    break;
                case "chooseLibraryOption":
                    Uri photoUri = result.getData().getData();
                    photo = copyPictureFromLibrary(photoUri);
                    if (photo == null) return true;
                    handleResult(photo);
                    break;
                case "cloudOption":
                    Uri imageUri = result.getData().getData();
                    // Cloud picks are accepted only when the Uri's MIME type is an image type;
                    // anything else is dropped silently.
                    if (imageUri != null) {
                        String mime = FileUtils.getMimeType(getContext(), imageUri);
                        if (FileUtils.isImageMimeType(mime)) {
                            photo = copyPictureFromLibrary(imageUri);
                            if (photo == null) return true;
                            handleResult(photo);
                        }
                    }
                    break;
                case "drawPhotoOption":
                    // A drawing result takes its path from "image_uri" (defaulting to "") and
                    // updates the brush, keeping current values when the keys are absent. An empty
                    // path makes setResult store an empty value. Drawing paths are never
                    // compressed.
                    Bundle extras = result.getData().getExtras();
                    if (extras != null) {
                        String path = extras.getString("image_uri", "");
                        brushSize = result.getData().getExtras().getFloat("stroke_width", brushSize);
                        brushColor = result.getData().getExtras().getInt("brush_color", brushColor);
                        setResult(path);
                    }
                    break;
            }
        }
        return true;
    }

    private void handleResult(File photo) {
        if (needCompression()) {
            compressPhoto(photo);
        } else {
            setResult(photo.getAbsolutePath());
        }
    }

    private boolean needCompression() {
        return resolution > 0;
    }

    /**
     * The value is empty when the path is null or "". setValue runs before
     * notifyUserInputListener, so the listener sees the new value already in place.
     */
    private void setResult(String path) {
        SImageValue val = new SImageValue();
        val.setPath(path);
        val.setEmpty(StringUtils.isEmpty(path));
        setValue(val);
        notifyUserInputListener();
    }

    /**
     * Returns a fresh clone tagged with this control id on each call, never the stored field.
     */
    @Override
    public SImageValue getValue() {
        return value != null ? value.clone(getControlId()) : null;
    }

    public boolean isEmpty() {
        SImageValue value = getValue();
        return value == null || value.isEmpty();
    }

    /**
     * Photo inputs have no state to save and return null.
     */
    @Override
    public Serializable getState() {
        if (type != Drawing_type) {
            return null;
        }
        ImageInputState state = new ImageInputState();
        state.brushColor = brushColor;
        state.brushSize = brushSize;
        return state;
    }

    @Override
    public void loadState(Serializable data) {
        // State is ignored for photo inputs or when the data is not an ImageInputState, which
        // leaves the current brush untouched.
        if (type != Drawing_type || !(data instanceof ImageInputState)) {
            return;
        }
        ImageInputState state = (ImageInputState) data;
        brushColor = state.brushColor;
        brushSize = state.brushSize;
    }

    public int getType() {
        return type;
    }

    public int getBrushColor() {
        return brushColor;
    }

    public float getBrushSize() {
        return brushSize;
    }

    /**
     * Serializable carrier for the drawing brush color and size between getState and loadState.
     */
    static class ImageInputState implements Serializable {
        private static final long serialVersionUID = -2436137255665191863L;

        int brushColor;
        float brushSize;

    }

}
