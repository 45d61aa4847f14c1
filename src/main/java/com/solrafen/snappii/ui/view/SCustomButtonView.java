/*
 * A clickable button built from a Control. The constructor reads the display scale, init picks
 * text or image mode from the control type and chooses a theme, and applyTheme then styles
 * padding, color, background and font from that theme. setValue either sets text that may span
 * several lines or loads an image through Glide into a state drawable, then applies the value's
 * enabled flag. An optional linked label copies the button's visibility and dimming and passes its
 * touches to the button. Clicks are throttled and sent to an SButtonListener until onDestroyView
 * clears it.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.themes.ButtonTheme;
import com.solrafen.snappii.imageloader.GlideApp;
import com.solrafen.snappii.interfaces.HasLinkedLabel;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.drawable.CustomStateListDrawable;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SValue;

import org.apache.commons.lang3.StringUtils;

public class SCustomButtonView extends Button implements SView, View.OnClickListener, HasLinkedLabel, SClickable, ViewLifecycleListener {
	protected ButtonType buttonType;
	private String controlId;
	private SView linkedLabel;
	private SButtonListener listener;
	private ButtonTheme theme;
	/**
	 * Display scale from the Snappii resources, multiplied into the theme paddings and background.
	 */
	private double scale = 1.0;
	protected SImageValue value;
	/**
	 * Time of the last accepted click, used to drop clicks that come too quickly after it.
	 */
	private long mLastClickTime = 0;
	/**
	 * URL of the icon last requested, so that setIcon can skip reloading the same image.
	 */
	private String imageUrl = null;
	private Control control;

	public SCustomButtonView(Context context, Control control) {
		super(context);
		this.control = control;
		scale = ((SnappiiContext) context).getSnappiiResources().getScale();
		// init must run first, because applyTheme reads the buttonType and theme that init sets.
		init();
		applyTheme();
	}

	private void applyTheme() {
		// Image buttons get zero padding and keep their background until an icon loads; only text
		// buttons get theme padding, color, background and font.
		if (ButtonType.IMAGE_BUTTON.equals(buttonType)) {
			setPadding(0, 0, 0, 0);
		} else {
			setFocusable(false);
			// Theme padding is scaled, then cut to an int; for example, 10 with scale 1.5 gives 15
			// px.
			int horizontalPadding = (int) (getTheme().getTextPaddingHorizontal() * scale);
			int verticalPadding = (int) (getTheme().getTextPaddingVertical() * scale);
			setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			setTextColor(getTheme().getTextColor());
			setBackground(getTheme().getBackgroundDrawable(scale));
			initFont();
		}
	}

	private void initFont() {
		Config config = SnappiiApplication.getConfig();
		// The size is given in raw pixels, taken from the resources' font size for the config's
		// initial text size.
		setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) ((SnappiiContext) getContext()).getSnappiiResources().getFontSize(config.getInitTextSize()));
		String fontName = control.getCustomFontName();
		if (fontName == null) {
			fontName = SnappiiApplication.getAppTheme().getGlobalFont();
		}
		// The control's own font is used first, else the app's global font, with "Verdana" passed
		// as the other choice.
		setTypeface(StylingUtils.getTypeFaceOneOf(fontName, "Verdana"));
	}

	private int linesInText(String text) {
		// For example, "a\nb" gives 2, while null or "" gives 1.
		return StringUtils.isNotEmpty(text) ? StringUtils.countMatches(text, "\n") + 1 : 1;
	}

	public ButtonType getButtonType() {
		return buttonType;
	}

	public Control getControl() {
		return control;
	}

	public String getControlId() {
		return controlId;
	}

	public SView getLinkedLabel() {
		return linkedLabel;
	}

	public SButtonListener getSButtonClickListener() {
		return listener;
	}

	public ButtonTheme getTheme() {
		return theme;
	}

	public SImageValue getValue() {
		return value;
	}

	protected void init() {
		setControlId(control.getControlId());
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		ControlType controlType = control.getControlType();
		buttonType = ControlType.BUTTON_TEXT.equals(controlType) ? ButtonType.TEXT_BUTTON : ButtonType.IMAGE_BUTTON;
		// A control's own theme is used only for text buttons that have one; image buttons always
		// use the app's button theme.
		theme = ButtonType.TEXT_BUTTON.equals(buttonType) && control.getTheme() != null ? control.getTheme() : SnappiiApplication
				.getAppTheme().getButtonTheme();
		ViewUtils.clearStateListAnimator(this);
		// The default is one line cut off with an ellipsis; setText relaxes this when the text has
		// line breaks.
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		setClickable(true);
		setOnClickListener(this);
	}

	public boolean isViewEnabled() {
		return isEnabled();
	}

	public boolean isVisible() {
		return ViewUtils.isVisible(this);
	}

	public void onClick(View v) {
		// A rejected click does not update mLastClickTime, so the wait is measured from the last
		// accepted click.
		if (!Utils.canPreformSecondClick(mLastClickTime)) {
			return;
		}
		mLastClickTime = System.currentTimeMillis();

		if (listener != null) {
			listener.onSButtonClick(this);
		}
	}

	public void onDestroyView() {
		listener = null;
	}

	public void setControlId(String controlId) {
		this.controlId = controlId;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Returning early on an unchanged state leaves the alpha, clickability and the linked
		// label alone.
		if (isEnabled() == enabled)
			return;

		super.setEnabled(enabled);

		// Disabled buttons are dimmed, and the linked label gets the same alpha so the two always
		// match.
		float alpha = enabled ? 1f : 0.27450982f;
		setAlpha(alpha);
		setClickable(enabled);

		if (linkedLabel != null) {
			linkedLabel.setViewEnabled(enabled);
			((View) linkedLabel).setAlpha(alpha);
		}
	}

	protected void setIcon(String imageUrl) {
		// skip reloading when the same image is already set
		if (this.imageUrl != null) {
			if (this.imageUrl.equals(imageUrl)) {
				return;
			}
		}
		this.imageUrl = imageUrl;

		// A press color of -1 means the theme sets none, so the fixed fallback color is used
		// instead.
		int pressColor = getTheme().getPressColor() != -1 ? getTheme().getPressColor() : 0xFFFFBB00;

		GlideApp.with(getContext())
				.load(imageUrl)
				.fitCenter()
				.into(new DrawableTarget(this, pressColor).waitForLayout().clearOnDetach());
	}

	private static class DrawableTarget extends ViewTarget<View, Drawable> {
		private int pressedColor;

		DrawableTarget(View view, int pressedColor) {
			super(view);
			this.pressedColor = pressedColor;
		}

		@Override
		public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
			// The loaded image serves both the pressed state and every other state; the pressed
			// look comes from the press color set on a drawable built with MULTIPLY mode.
			CustomStateListDrawable drawable = new CustomStateListDrawable(PorterDuff.Mode.MULTIPLY);
			drawable.setPressColor(pressedColor == -1 ? 0xFFFFBB00 : pressedColor);

			drawable.addState(new int[] { android.R.attr.state_pressed }, resource);
			drawable.addState(StateSet.WILD_CARD, resource);
			view.setBackground(drawable);
		}
	}

	public void setLinkedLabel(SView linkedLabel) {
		this.linkedLabel = linkedLabel;

		if (linkedLabel != null) {
			((View) linkedLabel).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touches on the label go into the button's own dispatchTouchEvent, so tapping
					// the label acts as tapping the button.
					return dispatchTouchEvent(event);
				}
			});
		}
		switch (buttonType) {
		case TEXT_BUTTON:
			// Text buttons draw their own text, so the label is hidden but still keeps its place
			// in the layout.
			if (linkedLabel != null) {
				((View) linkedLabel).setVisibility(View.INVISIBLE);
			}
			break;

		case IMAGE_BUTTON:
			if (linkedLabel != null) {
				// Image buttons show the label, which copies the button's current enabled state,
				// visibility and alpha.
				boolean enabled = isEnabled();
				linkedLabel.setViewEnabled(enabled);
				float alpha = enabled ? 1f : 0.27450982f;
				View linkedLabelView = (View) linkedLabel;
				linkedLabelView.setVisibility(getVisibility());
				linkedLabelView.setAlpha(alpha);
			}
			break;
		}
	}

	public void setSButtonClickListener(SButtonListener listener) {
		this.listener = listener;
	}

	public void setSViewListener(SViewListener listener) {
	}

	public void setText(String text) {
		int linesInText = linesInText(text);
		// For example, "Line1\nLine2" turns single-line mode off and sets two lines.
		setSingleLine(linesInText == 1);
		setLines(linesInText);
		super.setText(text.replace("\n", System.getProperty("line.separator")));
	}

	public void setTheme(ButtonTheme theme) {
		this.theme = theme;
	}

	public void setValue(SImageValue value) {
		this.value = value;

		switch (buttonType) {
		case TEXT_BUTTON:
			setText(value.getTextValue());
			break;
		case IMAGE_BUTTON:
			// An empty path leaves the current icon and background as they are.
			if (!value.getPath().isEmpty()) {
				setIcon(value.getPath());
			}
			break;
		}

		// The enabled state is applied after the content, so dimming also covers the linked label.
		setViewEnabled(value.isEnabled());
	}

	public void setValue(SValue value) {
		setValue((SImageValue) value);
	}

	public void setViewEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The label's visibility follows the button's, matching what setLinkedLabel set up for
		// image buttons.
		if (linkedLabel != null) {
			((View) linkedLabel).setVisibility(visibility);
		}
	}

	public void setVisible(boolean visible) {
		ViewUtils.setVisible(this, visible);
	}

	public enum ButtonType {
		TEXT_BUTTON, IMAGE_BUTTON
	}

}
