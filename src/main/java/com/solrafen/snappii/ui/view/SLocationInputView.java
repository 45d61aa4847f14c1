/*
 * Location input control that shows a map image for a chosen point. A value set from outside is
 * filled from the application's current location when it is empty and flagged as default. A map
 * image URL is computed whenever coordinates exist without one. User picks return through
 * onActivityResult with coordinates, address, image file and map type. internalSetValue stores the
 * value and shows or hides the image, and clear resets to an empty value.
 */
package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.BaseBundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.ui.view.styled.ImageIconInputView;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class SLocationInputView extends ImageIconInputView implements WaitActivityResult, SCanBeCleared {

    @Nullable
    private SLocationValue location = SLocationValue.createEmpty();
    /**
     * Map type from the last picker result; it is -1 until a result supplies one.
     */
    private int mapType = -1;

    public SLocationInputView(final Context context) {
        super(context);

        initIconResourceId(R.drawable.ic_location_black_48dp);
    }

    public static SLocationInputView createView(final Context context, final LocationInput control) {
        final SLocationInputView ret = new SLocationInputView(context);
        ret.setControlId(control.getControlId());
        ret.setRequired(control.isRequired());
        ret.setScaleType(control.getImageScaleType());

        return ret;
    }

    @Override
    @Nullable
    public SLocationValue getValue() {
        return location != null ? location.clone(getControlId()) : null;
    }

    public boolean isEmpty() {
        final SLocationValue value = getValue();
        return value == null || value.isEmpty();
    }

    public void setValue(@Nullable final SLocationValue value) {
        final SLocationValue val;
        if (value == null) {
            val = SLocationValue.createEmpty();
            val.setControlId(getControlId());
        } else {
            val = value.clone(getControlId());
        }
        // isDefault can be null, and null counts as not default. Only the two fill branches notify
        // the view listener, and they pass the filled value. The final internalSetValue runs in
        // every case.
        if (val.isEmpty() && val.isDefault() != null && val.isDefault()) {
            final Location loc = SnappiiApplication.getInstance().getLocation();
            val.setLatitude(loc.getLatitude());
            val.setLongitude(loc.getLongitude());
            updatePath(val);
            val.setEmpty(false);
            notifyViewListener(val);
        } else if (!val.isEmpty() && StringUtils.isBlank(val.getPath())) {
            updatePath(val);
            notifyViewListener(val);
        }
        internalSetValue(val);
    }

    /**
     * Stores the given object as-is, without cloning or notifying anyone. The map image is shown
     * only when the path is not blank.
     */
    private void internalSetValue(final SLocationValue value) {
        location = value;
        String imagePath = value.getPath();
        if (StringUtils.isNotBlank(imagePath)) {
            showImage(imagePath);
        } else {
            hideImage();
        }
    }

    private static void updatePath(final SLocationValue value) {
        // Map image URL derived from latitude and longitude through LocationUtils.
        value.setPath(LocationUtils.getMapImageUrl(value.getLatitude(), value.getLongitude()));
    }

    public int getMapType() {
        return mapType;
    }

    @Override
    public void setValue(@Nullable final SValue value) {
        setValue((SLocationValue) value);
    }

    @Override
    public void setEnabled(final boolean isEnabled) {
        if (isEnabled() != isEnabled) {
            super.setEnabled(isEnabled);
            if (location != null) {
                location.setEnabled(isEnabled);
            }
        }
    }

    @Override
    protected void onClickInternal(final View v) {
        if (sButtonClickListener != null) {
            sButtonClickListener.onSButtonClick(this);
        }
    }

    /**
     * Returns false in every case, whether or not the result matched this control and was handled.
     */
    @Override
    public boolean onActivityResult(final SBundle result) {
        if (!getControlId().equals(result.getControlId())) {
            return false;
        }
        Timber.d(result.toString());
        final int code = result.getResultCode();
        if (code == Activity.RESULT_OK) {
            BaseBundle data = result.getData().getExtras();
            // Missing coordinates read as 0.0 by Bundle's defaults, and a missing map type keeps
            // -1.
            double longitude = data.getDouble("longitude");
            double latitude = data.getDouble("latitude");
            String addr = data.getString("address");
            String path = data.getString("file");
            mapType = data.getInt("mapType", -1);
            SLocationValue res = new SLocationValue(latitude, longitude, addr);
            res.setControlId(getControlId());
            res.setPath(path);
            // Marked non-default so a later setValue of this value keeps the picked point instead
            // of replacing it with the current location.
            res.setDefault(false);
            internalSetValue(res);
            notifyViewListener(res);
            notifyUserInputListener();
        }
        return false;
    }

    /**
     * Resets to an empty value with this control id and notifies the view listener but not the
     * user input listener.
     */
    @Override
    public void clear() {
        SLocationValue value = SLocationValue.createEmpty();
        value.setControlId(getControlId());
        internalSetValue(value);
        notifyViewListener(value);
    }

    /**
     * The user-input notification is sent before clear, so listeners get it while the old value is
     * still in place.
     */
    public void onClearInput() {
        notifyUserInputListener();
        clear();
    }


}
