package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.storage.InternalStorageProvider;
import com.solrafen.snappii.ui.view.styled.ImageIconInputView;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SVideoValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * A video input: a click records a video (or plays, records again or clears one, see VideoInputClickListener); the
 * recorded video becomes the value, shown by its first frame.
 */
public class SVideoInputView extends ImageIconInputView implements WaitActivityResult, SCanBeCleared {
    private SVideoValue value;

    public SVideoInputView(Context context) {
        super(context);
        initIconResourceId(R.drawable.ic_videocam_black_48dp);
    }

    public static SView createView(Context context, VideoInput control) {
        SVideoInputView view = new SVideoInputView(context);
        view.setControlId(control.getControlId());
        view.setRequired(control.isRequired());
        view.setScaleType(control.getImageScaleType());
        return view;
    }

    @Override
    public SVideoValue getValue() {
        return value != null ? value.clone(getControlId()) : null;
    }

    public void setValue(SVideoValue value) {
        this.value = value != null ? value.clone(getControlId()) : null;
        if (this.value != null && !this.value.isEmpty() && StringUtils.isNotBlank(this.value.getThumbnail())) {
            showImage(this.value.getThumbnail());
        } else {
            hideImage();
        }
        refreshDrawableState();
    }

    @Override
    public void setValue(SValue value) {
        setValue((SVideoValue) value);
    }

    @Override
    protected void onClickInternal(View view) {
        if (sButtonClickListener != null) {
            sButtonClickListener.onSButtonClick(this);
        }
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        if (!getControlId().equals(bundle.getControlId()) || bundle.getResultCode() != Activity.RESULT_OK) {
            return false;
        }
        Uri uri = bundle.getData() != null ? bundle.getData().getData() : null;
        File video = uri != null ? FileUtils.resolveContent(getContext(), getControlId(), "mp4", uri) : null;
        if (video == null) {
            Toast.makeText(getContext(), Utils.getLocalString("error", "Error"), Toast.LENGTH_SHORT).show();
            return true;
        }
        SVideoValue recorded = new SVideoValue(getControlId());
        recorded.setPath(video.getAbsolutePath());
        recorded.setThumbnail(createThumbnail(video));
        recorded.setEmpty(false);
        recorded.setDefault(false);
        setValue(recorded);
        notifyUserInputListener();
        notifyViewListener(getValue());
        return true;
    }

    private String createThumbnail(File video) {
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(video.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND);
        if (frame == null) {
            return null;
        }
        File thumbnail = InternalStorageProvider.getInstance().getAppStorage().thumbnails()
                .newFile(getControlId() + "_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            frame.compress(Bitmap.CompressFormat.PNG, 90, out);
            return thumbnail.getAbsolutePath();
        } catch (IOException e) {
            Timber.e(e, "on saving video thumbnail");
            return null;
        }
    }

    @Override
    public void clear() {
        SVideoValue cleared = SVideoValue.createEmpty();
        cleared.setControlId(getControlId());
        setValue(cleared);
        notifyViewListener(getValue());
    }
}
