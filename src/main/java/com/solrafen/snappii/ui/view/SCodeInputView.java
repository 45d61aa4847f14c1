package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.asynctask.EncodeCodeHelper;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.ui.view.styled.ImageIconInputView;
import com.solrafen.snappii.values.SCodeValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

/**
 * A bar or QR code input: a click starts the scanner (the button listener); the scanned code becomes the value,
 * its data as text and an image of the code, which the input shows.
 */
public class SCodeInputView extends ImageIconInputView implements WaitActivityResult, SCanBeCleared {
    private SCodeValue value;

    public SCodeInputView(Context context) {
        super(context);
        initIconResourceId(R.drawable.ic_code_input_black_48dp);
    }

    public static SView createView(Context context, CodeInput control) {
        SCodeInputView view = new SCodeInputView(context);
        view.setControlId(control.getControlId());
        view.setRequired(control.isRequired());
        view.setScaleType(control.getImageScaleType());
        return view;
    }

    @Override
    public SCodeValue getValue() {
        return value;
    }

    public void setValue(SCodeValue value) {
        this.value = value != null ? value.clone(getControlId()) : null;
        if (this.value != null && !this.value.isEmpty() && StringUtils.isNotBlank(this.value.getPath())) {
            showImage(this.value.getPath());
        } else {
            hideImage();
        }
        refreshDrawableState();
    }

    @Override
    public void setValue(SValue value) {
        setValue((SCodeValue) value);
    }

    @Override
    protected void onClickInternal(View view) {
        if (sButtonClickListener != null) {
            sButtonClickListener.onSButtonClick(this);
        }
    }

    @Override
    public boolean onActivityResult(SBundle bundle) {
        if (!getControlId().equals(bundle.getControlId()) || bundle.getResultCode() != Activity.RESULT_OK
                || bundle.getData() == null) {
            return false;
        }
        SCodeValue scanned = SCodeValue.createEmpty();
        scanned.setControlId(getControlId());
        // no size given: the code's image gets the default size of its kind
        EncodeCodeHelper.encodeFromAsync(getContext(), new AsyncHandler<SCodeValue>() {
            @Override
            public void onSuccess(SCodeValue result) {
                if (result.isEmpty()) {
                    return;
                }
                result.setDefault(false);
                setValue(result);
                notifyUserInputListener();
                notifyViewListener(getValue());
            }

            @Override
            public void onError(Exception e) {
            }
        }, scanned, bundle.getData(), 0, 0).execute();
        return true;
    }

    @Override
    public void clear() {
        SCodeValue cleared = SCodeValue.createEmpty();
        cleared.setControlId(getControlId());
        setValue(cleared);
        notifyViewListener(getValue());
    }
}
