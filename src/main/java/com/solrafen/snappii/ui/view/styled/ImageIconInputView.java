/*
 * An ImageView base class for form inputs that shows either a tinted placeholder icon in its
 * background or a photo loaded with Glide, clipped to the field's rounded corners. The background
 * must be the layer drawable set in init, because showIcon and initIconResourceId both look up its
 * icon layer by id. showImage and hideImage switch between the two states: a load hides the icon,
 * and clearing the image shows it again. The required flag and subclass getValue feed
 * onCreateDrawableState, which adds the custom required state that picks the icon's tint. Clicks
 * are debounced before they reach the subclass's onClickInternal.
 */
package com.solrafen.snappii.ui.view.styled;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.imageloader.FixedSizeDrawable;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.imageloader.Photo;
import com.solrafen.snappii.imageloader.Tinter;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.validation.ValidationsFactory;
import com.solrafen.snappii.ui.view.CustomViewStates;
import com.solrafen.snappii.ui.view.SButtonListener;
import com.solrafen.snappii.ui.view.SCanBeChanged;
import com.solrafen.snappii.ui.view.SClickable;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.utils.FileUtils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SValue;

import java.util.List;

import timber.log.Timber;

public abstract class ImageIconInputView extends ImageView implements SView, View.OnClickListener, SCanBeChanged, SClickable, RequestListener, ViewLifecycleListener {
    private String controlId;
    private boolean required;
    /**
     * Starts as a no-op listener; onDestroyView later sets it to null, which is why
     * notifyViewListener checks for null.
     */
    private SViewListener sViewListener = SViewListener.DUMMY;
    private UserInputListener userInputListener;
    /**
     * Resource id of the icon now in the icon layer, so that setting the same icon again does
     * nothing; 0 means none.
     */
    private int backgroundIconResource;

    protected SButtonListener sButtonClickListener = null;

    /**
     * Time of the last accepted click, used by onClick to drop clicks that come too fast.
     */
    private long lastClickMills = 0;

    public ImageIconInputView(Context context) {
        super(context);
        init();
    }

    private LayerDrawable getCustomBackground() {
        return (LayerDrawable) getBackground();
    }

    private Drawable getIconById(int iconResourceId) {
        int width = getResources().getDimensionPixelOffset(R.dimen.input_icon_size);
        int disabledColor = getResources().getColor(R.color.disabled_input_border_color);
        int requiredColor = getResources().getColor(R.color.required_input_border_color);
        int enabledColor = getResources().getColor(R.color.normal_input_border_color);

        // The first row that matches wins, so order matters: required and enabled gives the
        // required color, enabled but not required gives the normal color, and any disabled state
        // gives the disabled color.
        int[][] states = {
                new int[]{R.attr.state_required, android.R.attr.state_enabled},
                new int[]{-R.attr.state_required, android.R.attr.state_enabled},
                new int[]{R.attr.state_required},
                StateSet.WILD_CARD
        };
        int[] colors = {requiredColor, enabledColor, disabledColor, disabledColor};
        ColorStateList stateList = new ColorStateList(states, colors);

        Drawable icon = ContextCompat.getDrawable(getContext(), iconResourceId).mutate();

        // Wraps a new copy of the mutated icon, sized to input_icon_size on both sides, so the
        // tint cannot reach the shared resource drawable.
        Drawable scaledIcon = new FixedSizeDrawable(icon.getConstantState().newDrawable(), width, width);
        Drawable tintedScaledIcon = Tinter.tint(scaledIcon, stateList);
        return tintedScaledIcon;
    }

    private Photo getPhoto(String url) {
        // local files and urls not from the upload storage are used as is
        if (FileUtils.isLocalFile(url) || !url.contains("s3.amazonaws.com") || !url.contains("_orig")) {
            return new Photo(url, null);
        }

        // the upload storage keeps a thumbnail next to the original: url_orig.png -> url_thumb.jpg
        String thumb = url.split("_orig")[0] + "_thumb.jpg";

        return new Photo(url, thumb);
    }

    private void init() {
        // always scale correct
        setAdjustViewBounds(true);
        // will make proportional
        setScaleType(ScaleType.CENTER_CROP);

        setOnClickListener(this);

        setBackgroundResource(R.drawable.image_input_background_with_icon);

        // The clip radius is the field's corner radius minus half its border width, so the image
        // sits inside the stroke; with a radius of 8px and a border of 2px this gives 7.
        drawableRadius = (int) (getResources().getDimensionPixelSize(R.dimen.input_field_corner_radius)
                - getResources().getDimensionPixelSize(R.dimen.input_field_border_width) / 2f);
    }

    private void setImageEnabled(boolean value) {
        if (!value) {
            // make disabled
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0F);
            ColorFilter cf = new ColorMatrixColorFilter(matrix);
            setColorFilter(cf);
        } else {
            clearColorFilter();
        }
    }

    @Override
    public String getControlId() {
        return controlId;
    }

    protected SViewListener getSViewListener() {
        return sViewListener;
    }

    @Override
    public abstract SValue getValue();

    private String path;

    public void hideImage() {
        path = null;
        // The pending Glide request is cleared first so that a load still in flight cannot put an
        // image back after it is removed.
        GlideApp.with(getContext()).clear(this);
        setImageDrawable(null);
        clearColorFilter();
        // Clearing path lets a later showImage with the same path load it again.
        showIcon(true);

    }

    public boolean initIconResourceId(int iconResourceId) {
        // Returns false for 0 or for the icon already shown, and setIconResourceId then skips the
        // refresh.
        if (iconResourceId == 0 || iconResourceId == backgroundIconResource) {
            return false;
        }
        Drawable newIcon = getIconById(iconResourceId);
        Drawable oldIcon = getCustomBackground().findDrawableByLayerId(R.id.image_input_icon_layer);
        // The new icon takes the old layer's state so that it shows the right tint at once, before
        // the next drawable state refresh.
        if (oldIcon != null) {
            newIcon.setState(oldIcon.getState());
        }
        getCustomBackground().setDrawableByLayerId(R.id.image_input_icon_layer, newIcon);
        backgroundIconResource = iconResourceId;
        return true;
    }

    @Override
    public boolean isViewEnabled() {
        return isEnabled();
    }

    @Override
    public boolean isVisible() {
        return ViewUtils.isVisible(this);
    }

    public void logRootCauses(GlideException e) {
        List<Throwable> causes = e.getRootCauses();
        int size = causes.size();
        int index = 0;
        // The index starts at 1, so three causes are logged as "(1 of 3)" through "(3 of 3)".
        for (Throwable rootCause : causes) {
            index++;
            Timber.i(rootCause, "Request failed, root cause (" + index + " of " + size + ")");
        }
    }

    /**
     * Only a required field whose value is null, or fails the empty validation with any status
     * other than 0, gets the required state.
     */
    protected boolean needRequiredState() {
        if (!required) {
            return false;
        }

        if (getValue() == null) {
            // no value counts as empty
            return true;
        }

        int status = ValidationsFactory.empty().validate(getValue()).getStatus();

        return status != 0;

    }

    protected void notifyUserInputListener() {
        if (userInputListener != null) {
            userInputListener.onUserInput();
        }
    }

    protected void notifyViewListener(SValue value) {
        if (sViewListener != null && sViewListener.wantReceive()) {
            sViewListener.onValueChanged(value);
        }
    }

    @Override
    public void onClick(View view) {
        long now = System.currentTimeMillis();
        // Clicks within 500 ms of the last accepted one are dropped: with a click at 1000 ms, one
        // at 1300 ms is ignored, and one at 1600 ms goes through because only accepted clicks move
        // lastClickMills.
        if (now - lastClickMills < 500) {
            return;
        }
        lastClickMills = now;
        onClickInternal(view);
    }

    protected abstract void onClickInternal(View view);

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one more slot than the superclass needs, to leave room for the required state
        // merged below.
        extraSpace = extraSpace + 1;
        final int[] drawableState = super.onCreateDrawableState(extraSpace);
        if (needRequiredState()) {
            View.mergeDrawableStates(drawableState, CustomViewStates.REQUIRED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void onDestroyView() {
        // Drops all three listeners so that a destroyed view keeps no callbacks.
        setSButtonClickListener(null);
        setUserInputListener(null);
        setSViewListener(null);
    }

    /**
     * drawableRadius is set in init; mDstRect and mClipPath are reused on each draw so onDraw does
     * not allocate.
     */
    private int drawableRadius = 0;
    private final RectF mDstRect = new RectF();
    private final Path mClipPath = new Path();

    @Override
    protected void onDraw(Canvas canvas) {

        final Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        if (drawable.getIntrinsicWidth() == 0 || drawable.getIntrinsicHeight() == 0) {
            return; // nothing to draw (empty bounds)
        }

        final Matrix imageMatrix = getImageMatrix();
        // With no image matrix and no top or left padding, the drawable is drawn as is, with no
        // rounded clip.
        if (imageMatrix == null && getPaddingTop() == 0 && getPaddingLeft() == 0) {
            drawable.draw(canvas);
        } else {
            final int saveCount = canvas.getSaveCount();
            canvas.save();

            // The clip rect is the content area in view coordinates, set before the canvas is
            // moved by the padding.
            mDstRect.set(getPaddingLeft(), getPaddingTop(), getRight() - getLeft() - getPaddingRight(), getBottom() - getTop() - getPaddingBottom());

            // clip the image to the rounded corners of the input field
            mClipPath.reset();
            mClipPath.addRoundRect(mDstRect, drawableRadius, drawableRadius, Path.Direction.CW);
            canvas.clipPath(mClipPath);

            // The translate comes after the clip, so the clip stays on the padded content area and
            // the image matrix is applied from its top-left corner.
            canvas.translate(getPaddingLeft(), getPaddingTop());
            if (imageMatrix != null) {
                canvas.concat(imageMatrix);
            }

            drawable.draw(canvas);
            // Restoring to the saved count undoes the clip, translate and matrix for whatever
            // draws next.
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object uri, Target target, boolean isFirstResource) {

        if (e != null) {
            logRootCauses(e);
            Timber.e(e, "Load failed for: %s", uri);
        } else {
            Timber.e("Load failed for: %s", uri);
        }

        // Hides the icon so the error color set in showImage shows; returning false lets Glide
        // still put that error drawable on the view.
        showIcon(false);
        return false;
    }

    /**
     * Hides the placeholder icon once the photo is ready; returning false leaves it to Glide to
     * set the drawable on the view.
     */
    public boolean onResourceReady(Drawable drawable, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        showIcon(false);
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // Glide's listener calls this overload, which casts the resource to Drawable and passes it
        // on.
        return onResourceReady((Drawable) resource, model, target, dataSource, isFirstResource);
    }

    @Override
    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // An unchanged state is ignored; otherwise the grayscale filter is applied before the
        // view's enabled state changes.
        if (enabled == isEnabled()) {
            return;
        }
        setImageEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setIconResourceId(int iconResourceId) {
        if (initIconResourceId(iconResourceId)) {
            // The refresh gives the new icon the current state's tint, and invalidate redraws the
            // background.
            refreshDrawableState();
            invalidate();
        }
    }

    public void setRequired(boolean required) {
        this.required = required;
        // Refreshes the drawable state so that onCreateDrawableState adds or removes the required
        // state at once.
        refreshDrawableState();
    }

    @Override
    public void setSButtonClickListener(SButtonListener listener) {
        sButtonClickListener = listener;
    }

    @Override
    public void setSViewListener(SViewListener viewListener) {
        this.sViewListener = viewListener;
    }

    @Override
    public void setUserInputListener(UserInputListener listener) {
        userInputListener = listener;
    }

    @Override
    public abstract void setValue(SValue value);

    @Override
    public void setViewEnabled(boolean enabled) {
        setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        ViewUtils.setVisible(this, visible);
    }

    public void showIcon(boolean visible) {
        int alpha = visible ? 255 : 0;
        // The icon layer is hidden with alpha instead of being removed, so its tint state stays up
        // to date.
        getCustomBackground().findDrawableByLayerId(R.id.image_input_icon_layer).setAlpha(alpha);

        // Refreshes so the required state is worked out again from the current value.
        refreshDrawableState();
    }

    public void showImage(String path) {
        // A null path or the path already shown returns at once, so repeated calls never start the
        // same load twice.
        if (path == null || path.equals(this.path)) {
            return;
        }

        this.path = path;

        showIcon(false);

        Photo photo = getPhoto(path);

        // Shows a placeholder color while loading and an error color on failure, reports back to
        // this view, clears the request when the view is detached, and waits for layout before
        // sizing the load.
        GlideApp.with(getContext())
                .load(photo)
                .placeholder(R.color.placeholder_color)
                .error(R.color.error_color)
                .listener(this)
                .into(this)
                .clearOnDetach()
                .waitForLayout();
    }
}
