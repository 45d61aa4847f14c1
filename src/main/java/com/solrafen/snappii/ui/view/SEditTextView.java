/*
 * A composite text input: a vertical LinearLayout whose first child is a horizontal container
 * holding a leading frame, an inner AutoCompleteTextView and a trailing group with a history
 * drop-down button, with an optional instructions view added below it. Most text calls are
 * forwarded to the inner view, and every edit from the input method is reported to the
 * UserInputListener before it is applied. Custom drawable states for required and view-enabled are
 * merged into this view's state. The container duplicates that state so the themed background
 * follows it, and a text watcher refreshes it as text changes. With auto extension on, this view's
 * onMeasure sizes itself from the inner view's natural height, and the inner onMeasure then fills
 * the height that results.
 */
package com.solrafen.snappii.ui.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.themes.InputTheme;
import com.solrafen.snappii.config.themes.InputThemeBackgroundFactory;
import com.solrafen.snappii.interfaces.HasInputHistory;
import com.solrafen.snappii.ui.SnappiiContext;
import com.solrafen.snappii.ui.adapters.FilteredItemsAdapterBase;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SEditTextView extends LinearLayout implements HasInputHistory, SCanBeChanged {
	/**
	 * Notified of every key event seen before the input method handles it; the callback cannot
	 * consume the event.
	 */
	protected interface KeyPreImeListener {
		public void onKeyPreIme(int keyCode, KeyEvent event);
	}

	/**
	 * Calls the user-input listener before delegating each edit, so the listener runs before the
	 * text actually changes; mutable is always false here.
	 */
	private class EditTextInputConnection extends InputConnectionWrapper {

		public EditTextInputConnection(InputConnection target, boolean mutable) {
			super(target, mutable);
		}

		@Override
		public boolean commitText(CharSequence text, int newCursorPosition) {
			if (listener != null)
				listener.onUserInput();
			return super.commitText(text, newCursorPosition);
		}

		@Override
		public boolean deleteSurroundingText(int beforeLength, int afterLength) {
			if (listener != null)
				listener.onUserInput();
			return super.deleteSurroundingText(beforeLength, afterLength);
		}

		@Override
		public boolean sendKeyEvent(KeyEvent event) {
			if (listener != null)
				listener.onUserInput();
			return super.sendKeyEvent(event);
		}

		@Override
		public boolean setComposingText(CharSequence text, int newCursorPosition) {
			if (listener != null)
				listener.onUserInput();
			return super.setComposingText(text, newCursorPosition);
		}
	}

	/**
	 * Holds the outer view through a WeakReference so that registering it on the inner view does
	 * not add a strong reference back to the outer view.
	 */
	private static class EditTextChangedListener implements TextWatcher {
		private final WeakReference textViewRef;

		public EditTextChangedListener(SEditTextView view) {
			this.textViewRef = new WeakReference(view);
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			SEditTextView eTextView = (SEditTextView) this.textViewRef.get();
			// The required state depends on whether the text is blank, so each change refreshes
			// the container's state; this is skipped while the background is hidden.
			if (eTextView.showBackground) {
				eTextView.updateState();
				eTextView.invalidate();
			}
		}

	}

	/**
	 * Inner editor that tracks its own enabled flag instead of the framework one, so a
	 * view-disabled field stays readable and its text can still be copied through a long-click
	 * menu.
	 */
	protected class AutoCompleteTextViewWithWrapper extends
			AutoCompleteTextView implements PopupMenu.OnMenuItemClickListener,
			OnLongClickListener {

		private PopupMenu popupMenu;

		/**
		 * Field initializers run after the superclass constructor, so these start from the
		 * framework's current values.
		 */
		private boolean viewEnabled = isEnabled();
		private boolean viewFocusable = isFocusable();

		private KeyPreImeListener keyPreImeListener;

		public AutoCompleteTextViewWithWrapper(Context context) {
			super(context);

			popupMenu = new PopupMenu(getContext(), this);
			MenuInflater inflater = popupMenu.getMenuInflater();
			inflater.inflate(R.menu.disabled_input_popup_menu,
					popupMenu.getMenu());
			popupMenu.setOnMenuItemClickListener(this);

			setOnLongClickListener(this);
		}

		/**
		 * When the view is not clickable, the touch stream is reported as unhandled and goes back
		 * to the parent.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (isClickable()) {
				return super.dispatchTouchEvent(ev);
			} else {
				return false;
			}
		}

		/**
		 * Assumes LinearLayout.LayoutParams, which init assigns; any other params type makes this
		 * cast throw.
		 */
		public int getVerticalMargins() {
			return ((LinearLayout.LayoutParams) getLayoutParams()).topMargin
					+ ((LinearLayout.LayoutParams) getLayoutParams()).bottomMargin;
		}

		@Override
		protected int[] onCreateDrawableState(int extraSpace) {
			// One extra slot is reserved for the single custom state merged below; the framework
			// disabled state is never added by this view's setEnabled.
			final int[] ds = super.onCreateDrawableState(extraSpace + 1);

			// not include disabled
			if (viewEnabled)
				mergeDrawableStates(ds, CustomViewStates.ENABLE_VIEW_STATE_SET);

			return ds;
		}

		@Override
		public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
			InputConnection origInputConnection = super
					.onCreateInputConnection(outAttrs);
			// The wrapper is applied only when the framework returns a connection; a null result,
			// for example from a non-editable view, is passed through.
			if (origInputConnection != null)
				return new EditTextInputConnection(origInputConnection, false);
			else
				return origInputConnection;
		}

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {
			if (this.keyPreImeListener != null)
				keyPreImeListener.onKeyPreIme(keyCode, event);
			return super.onKeyPreIme(keyCode, event);
		}

		/**
		 * The copy popup only appears while view-disabled; when enabled, returning false leaves
		 * the normal long-click behaviour to the framework.
		 */
		public boolean onLongClick(View v) {
			if (!viewEnabled) {
				popupMenu.show();
				return true;
			}
			return false;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int height) {
			// Under auto extension, a bounded spec is replaced with an exact height: the outer
			// height minus margins minus 1. For example, outer 200 and margins 10 give exactly
			// 189. An UNSPECIFIED spec, as sent by the outer onMeasure, is passed on unchanged so
			// the natural height can be measured.
			int nHeight = MeasureSpec.getMode(height) != MeasureSpec.UNSPECIFIED
					&& autoExtension ? MeasureSpec.makeMeasureSpec(
					SEditTextView.this.getHeight() - getVerticalMargins() - 1,
					MeasureSpec.EXACTLY) : height;

			super.onMeasure(widthMeasureSpec, nHeight);
		}

		public boolean onMenuItemClick(MenuItem item) {
			if (item.getItemId() == R.id.copy_item) {
				// Copies the whole text, not the selection, as plain text labelled "copiedText".
				String result = getText().toString();
				ClipboardManager clipboard = (ClipboardManager) (getContext()
						.getSystemService(Context.CLIPBOARD_SERVICE));
				ClipData clip = ClipData.newPlainText("copiedText", result);
				clipboard.setPrimaryClip(clip);
				return true;
			}
			return false;
		}

		/**
		 * Does not call super.setEnabled, so the framework flag is left alone. Focus is allowed
		 * only if both enabled and last requested focusable, and the drawable state is refreshed
		 * so the custom view-enabled state and text colour update.
		 */
		@Override
		public void setEnabled(boolean enable) {
			this.viewEnabled = enable;
			setViewFocusable(enable && viewFocusable);
			refreshDrawableState();
		}

		@Override
		public void setFocusable(boolean enable) {
			// Remembers the requested value so that setEnabled(true) can restore it later.
			viewFocusable = enable;
			setViewFocusable(enable);
		}

		public void setKeyPreImeListener(KeyPreImeListener keyPreImeListener) {
			this.keyPreImeListener = keyPreImeListener;
		}

		public void setViewFocusable(boolean focusable) {
			// Focusable-in-touch-mode is turned on when focus is granted but is never turned off
			// here.
			if (focusable)
				setFocusableInTouchMode(true);
			super.setFocusable(focusable);
		}
	}

	/**
	 * The Y position of the last ACTION_DOWN, used to work out the direction of later moves.
	 */
	private float InnerScrollYPos;

	protected ViewGroup afterTextGroup;
	protected FrameLayout beforeTextGroup;
	protected AutoCompleteTextViewWithWrapper editText;

	private InputTheme inputTheme;

	private Drawable backgroundDrawable;

	/**
	 * When false, the container has no background and the text watcher stops refreshing its state.
	 */
	private boolean showBackground = true;

	/**
	 * A custom enabled flag, separate from the framework one; it is shown through the view-enabled
	 * drawable state.
	 */
	private boolean isViewEnabled = true;

	private boolean isHistoryEnabled = false;
	private FilteredItemsAdapterBase historyAdapter;
	private View historyButton;

	private InstructionsPresenter instructionsPresenter;
	protected LinearLayout inputContainer;
	protected UserInputListener listener;
	protected String controlId;
	protected boolean required;
	private boolean autoExtension = false;
	/**
	 * In pixels; a maxHeight of 0 means no upper limit during auto extension.
	 */
	private int maxHeight = 0, minHeight = 0;
	/**
	 * Unscaled size in theme units, kept so that it can be scaled again on attach or on an
	 * orientation change; it stays 0 until set.
	 */
	private float fontSize = 0;

	public SEditTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// init runs before the XML attributes are read, so the themed size set there is overridden
		// by any textSize given in XML.
		init(context);

		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
				android.R.attr.hint, android.R.attr.text,
				android.R.attr.textSize, android.R.attr.maxLines,
				android.R.attr.lines });

		try {
			String hint = a.getString(0);
			String text = a.getString(1);
			// Both line counts default to 1, so without these attributes the field is single-line.
			int maxLines = a.getInteger(3, 1);
			int lines = a.getInteger(4, 1);

			editText.setText(text);
			editText.setHint(hint);

			// complexToFloat returns the number without converting units, so "18sp" yields 18,
			// which setTextSize then scales through the context.
			TypedValue sizeValue = a.peekValue(2);
			if (sizeValue != null && sizeValue.type == TypedValue.TYPE_DIMENSION)
				setTextSize(TypedValue.complexToFloat(sizeValue.data));

			editText.setMaxLines(maxLines);
			editText.setSingleLine((maxLines == 1) ? true : false);
			editText.setLines(lines);
		} finally {
			a.recycle();
		}
	}

	public SEditTextView(Context context, String inputThemeName) {
		super(context);

		// The theme is set before init so that init does not fall back to the default input theme.
		inputTheme = (SnappiiApplication.getAppTheme())
				.getInputThemeByName(inputThemeName);
		init(context);
	}

	private void setCursorColor() {
		try {
			// Reflectively sets TextView's private cursor drawable resource on the inner view to
			// 0; any failure is ignored so construction continues.
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(editText, 0);
		} catch (Exception ignored) {
		}
	}

	private void setRawTextSize(float fontSize) {
		// The context supplies the scaled pixel size. If it equals the current size the call
		// returns early, which avoids an extra text relayout.
		float scaledSize = ((SnappiiContext) getContext())
				.getFontSize(fontSize);
		if (scaledSize == editText.getTextSize())
			return;
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledSize);
	}

	private void updateHistoryView() {
		// The button shows only when history is enabled, an adapter is set and its unfiltered list
		// is not empty; any open drop-down is closed in every case.
		if (isHistoryEnabled && historyAdapter != null
				&& !historyAdapter.getNonFilteredItems().isEmpty())
			historyButton.setVisibility(View.VISIBLE);
		else
			historyButton.setVisibility(View.GONE);
		editText.dismissDropDown();
	}

	/**
	 * Walks the tree depth-first, calling setEnabled on every descendant; the inner editor
	 * receives it through its own override, so only its custom flag changes.
	 */
	protected final void dispatchSetEnabled(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				dispatchSetEnabled(((ViewGroup) view).getChildAt(i), enabled);
	}

	protected final void dispatchSetEnabled(boolean enabled) {
		for (int i = 0; i < getChildCount(); i++)
			dispatchSetEnabled(getChildAt(i), enabled);
	}

	@Override
	public void addHistoryItem(String item) {
		if (historyAdapter != null) {
			// Newest items go to the front; re-setting the adapter rebinds it to the editor and
			// updates the button. With no adapter the item is dropped.
			historyAdapter.add(0, item);
			historyAdapter.notifyDataSetInvalidated();
			setHistoryAdapter(historyAdapter);
		}
	}

	public void addTextChangedListener(TextWatcher watcher) {
		editText.addTextChangedListener(watcher);

	}

	@Override
	public String getCurrentValue() {
		return getText().toString();
	}

	@Override
	public int getGravity() {
		return editText.getGravity();
	}

	@Override
	public List<String> getHistoryItems() {
		// Returns a new list each time, which is empty when no adapter is set.
		List<String> items = new ArrayList<String>();
		if (historyAdapter != null) {
			items.addAll(historyAdapter.getNonFilteredItems());
		}
		return items;
	}

	public int getInputType() {
		return editText.getInputType();
	}

	public InstructionsPresenter getInstructionsPresenter() {
		return instructionsPresenter;
	}

	@ViewDebug.ExportedProperty(category = "text")
	public int getSelectionEnd() {
		return editText.getSelectionEnd();
	}

	@ViewDebug.ExportedProperty(category = "text")
	public int getSelectionStart() {
		return editText.getSelectionStart();
	}

	public Editable getText() {
		return editText.getText();
	}

	protected void init(Context context) {
		setPadding(0, 0, 0, 0);
		setOrientation(LinearLayout.VERTICAL);

		inputContainer = new LinearLayout(context);
		inputContainer.setOrientation(LinearLayout.HORIZONTAL);

		// This layout gets focus before its children are offered it.
		setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);

		beforeTextGroup = new FrameLayout(context);
		LayoutParams beforeLayoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0.0F);
		beforeTextGroup.setLayoutParams(beforeLayoutParams);
		beforeTextGroup.setPadding(0, 0, 0, 0);
		beforeTextGroup.setFocusable(false);
		inputContainer.addView(beforeTextGroup);

		editText = new AutoCompleteTextViewWithWrapper(context);
		editText.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1.0F));
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setPadding(0, 0, 0, 0);
		// Clicks on the inner editor are passed to this view's performClick so that listeners set
		// on the outer view fire.
		editText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				performClick();
			}
		});

		editText.setThreshold(0);
		setCursorColor();
		inputContainer.addView(editText);

		LinearLayout afterLayout = new LinearLayout(context);
		afterLayout.setOrientation(LinearLayout.HORIZONTAL);
		afterLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0.0F));
		afterLayout.setPadding(0, 0, 0, 0);
		afterLayout.setFocusable(false);
		afterTextGroup = afterLayout;
		inputContainer.addView(afterTextGroup);

		ImageButton historyButton = new ImageButton(context);
		historyButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		historyButton.setVisibility(View.GONE);
		historyButton.setImageResource(R.drawable.ic_arrow_drop_down_black_32dp);
		historyButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		historyButton.setBackgroundColor(Color.TRANSPARENT);
		historyButton.setPadding(0, 0, 0, 0);
		// The drop-down is opened explicitly from this button and not only by typing.
		historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.showDropDown();
			}
		});
		this.historyButton = historyButton;
		historyButton.setFocusable(false);
		historyButton.setFocusableInTouchMode(false);
		afterTextGroup.addView(this.historyButton);

		if (inputTheme == null) {
			inputTheme = (SnappiiApplication.getAppTheme())
					.getInputThemeByName("defaultInputTheme");
		}

		double scale = ((SnappiiContext) context).getSnappiiResources().getScale();
		backgroundDrawable = InputThemeBackgroundFactory.getDrawable(scale, inputTheme, getResources());

		// Theme fonts, padding, colours and listeners are skipped in the layout editor preview.
		if (!isInEditMode()) {
			setTextSize(inputTheme.getFont().getSize());
			editText.setTypeface(StylingUtils.getAppTypeFace());
			editText.setPadding(
					(int) (inputTheme.getPadding().getLeft() * scale),
					(int) (inputTheme.getPadding().getTop() * scale),
					(int) (inputTheme.getPadding().getRight() * scale),
					(int) (inputTheme.getPadding().getBottom() * scale));
			// The first matching row wins: framework-disabled or lacking the custom view-enabled
			// state both use the disabled colour, and only the remaining case uses the theme
			// colour.
			int[][] states = new int[][] {
					new int[] { -android.R.attr.state_enabled }, // disabled
					new int[] { -R.attr.state_view_enabled }, // disabled view
					new int[] { android.R.attr.state_enabled } // enabled
			};

			int disabledColor = getResources().getColor(R.color.disabled_input_border_color);

			int[] colors = new int[] {
					disabledColor,
					disabledColor,
					inputTheme.getFont().getColor().getValue()
			};
			ColorStateList myList = new ColorStateList(states, colors);
			editText.setTextColor(myList);
			editText.setHintTextColor(disabledColor);

			setRequired(false);
			editText.addTextChangedListener(new EditTextChangedListener(this));
			// editor actions are never consumed here
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView view, int actionId,
						KeyEvent event) {
					return false;
				}
			});
		}

		inputContainer.setBackground(backgroundDrawable);

		inputContainer.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0F));
		addView(inputContainer);

		// The container copies this view's drawable state, including the required and view-enabled
		// states, so its themed background can show them.
		inputContainer.setDuplicateParentStateEnabled(true);
		inputContainer.setAddStatesFromChildren(true);

		setVerticalScrollBarEnabled(true);

		// LinearLayout skips drawing by default; this makes the framework run this view's draw
		// pass.
		setWillNotDraw(false);
	}

	@Override
	public boolean isHistoryEnabled() {
		return isHistoryEnabled;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isViewEnabled() {
		return isViewEnabled;
	}

	protected boolean needRequiredState() {
		// A value made only of whitespace counts as blank, so a required field holding spaces is
		// still flagged while both enabled flags are set.
		return isRequired() && StringUtils.isBlank(editText.getText())
				&& isEnabled() && isViewEnabled();
	}

	@Override
	protected void onAttachedToWindow() {
		// The size is scaled again on attach, once the context's scaling is available.
		super.onAttachedToWindow();

		setRawTextSize(fontSize);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only orientation changes trigger rescaling from the stored unscaled size.
		if (((SnappiiContext) getContext()).isOrientationChanged()) {
			setRawTextSize(fontSize);
		}
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Two extra slots are reserved for the required and view-enabled states merged below.
		final int[] ds = super.onCreateDrawableState(extraSpace + 2);

		if (needRequiredState()) {
			mergeDrawableStates(ds, CustomViewStates.REQUIRED_STATE_SET);
		}
		if (isViewEnabled()) {
			mergeDrawableStates(ds, CustomViewStates.ENABLE_VIEW_STATE_SET);
		}

		return ds;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		ViewParent parent = getParent();

		if (parent != null) {
			// On down, if the text can scroll either way, the parent is asked not to steal the
			// gesture. On a move past the scroll limit it may again: with down at y=100, a move to
			// y=130 gives +30, and if the text is already at the top, the parent can take over.
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				InnerScrollYPos = ev.getY();
				if (editText.canScrollVertically(-1)
						|| editText.canScrollVertically(1)) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float yTraveled = ev.getY() - InnerScrollYPos;
				if ((yTraveled > 0 && !editText.canScrollVertically(-1))
						|| (yTraveled < 0 && !editText.canScrollVertically(1)))
					parent.requestDisallowInterceptTouchEvent(false);
				break;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (autoExtension) {
			// A height spec of 0 is UNSPECIFIED with size 0, so the inner view reports its natural
			// height and its own onMeasure does not force a fill.
			measureChild(editText, widthMeasureSpec, 0);
			int height = editText.getMeasuredHeight()
					+ editText.getVerticalMargins();
			// This clamps the natural height: with min 50 and max 200, a natural 190 stays 190 and
			// 250 becomes 200. With max 0, only the minimum applies.
			if (height > maxHeight && maxHeight > 0)
				height = maxHeight;
			else if (height < minHeight)
				height = minHeight;
			// The layout params must already be set; the computed height is also written into
			// them.
			getLayoutParams().height = height;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void removeHistoryItem(int index) {
		// An index at or beyond the count is ignored, but the button visibility is still updated.
		if (historyAdapter != null && historyAdapter.getCount() > index)
			historyAdapter.remove(historyAdapter.getItem(index));
		updateHistoryView();
	}

	public void removeTextChangedListener(TextWatcher watcher) {
		editText.removeTextChangedListener(watcher);
	}

	public void setAutoExtension(boolean autoExtension) {
		this.autoExtension = autoExtension;
		// Wrap-content is needed so that the measuring pass in onMeasure sees the editor's natural
		// height.
		if (autoExtension)
			editText.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
	}

	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);

		// Always clears the inner view's clickability, overriding the click listener set in init,
		// so touches are handled by this view.
		editText.setClickable(false);
	}

	public void setCursorVisible(boolean visible) {
		editText.setCursorVisible(visible);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Unchanged values are ignored. Children get the same setEnabled calls as setViewEnabled
		// sends, so they cannot tell the two flags apart.
		if (isEnabled() != enabled) {
			super.setEnabled(enabled);
			dispatchSetEnabled(enabled);
			refreshDrawableState();
		}
	}

	@Override
	public void setFocusable(boolean focusable) {
		super.setFocusable(focusable);
		editText.setFocusable(focusable);
	}

	@Override
	public void setFocusableInTouchMode(boolean focusableInTouchMode) {
		super.setFocusableInTouchMode(focusableInTouchMode);
		editText.setFocusableInTouchMode(focusableInTouchMode);
	}

	@Override
	public void setGravity(int gravity) {
		// The layout's own gravity is never changed; only the inner text gravity is set.
		editText.setGravity(gravity);
	}

	public void setHint(CharSequence hint) {
		editText.setHint(hint);
	}

	@Override
	public void setHistoryAdapter(FilteredItemsAdapterBase adapter) {
		historyAdapter = adapter;
		if (isHistoryEnabled)
			editText.setAdapter(historyAdapter);
		updateHistoryView();
	}

	@Override
	public void setHistoryEnabled(boolean enabled) {
		isHistoryEnabled = enabled;
		updateHistoryView();
	}

	public void setImeOptions(int imeOptions) {
		editText.setImeOptions(imeOptions);
	}

	public void setInputType(int inputType) {
		editText.setInputType(inputType);
	}

	public void setInstructionsPresenter(
			InstructionsPresenter instructionsPresenter) {
		this.instructionsPresenter = instructionsPresenter;
		// The presenter's view is added below the input container, and its error starts hidden.
		addView(instructionsPresenter.getView());
		instructionsPresenter.hideError();
	}

	public void setKeyListener(KeyListener keyListener) {
		editText.setKeyListener(keyListener);
	}

	public void setKeyPreImeListener(KeyPreImeListener keyPreImeListener) {
		editText.setKeyPreImeListener(keyPreImeListener);
	}

	@Override
	public void setLongClickable(boolean longClickable) {
		super.setLongClickable(longClickable);
		editText.setLongClickable(longClickable);
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	public void setMinHeight(int minHeight) {
		this.minHeight = minHeight;
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		super.setOnClickListener(listener);
	}

	public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
		editText.setOnEditorActionListener(l);
	}

	@Override
	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		// Focus changes are reported for the inner editor, not for this layout.
		editText.setOnFocusChangeListener(l);
	}

	public void setRequired(boolean required) {
		this.required = required;
		// Refreshed at once because the required state feeds the drawable state.
		refreshDrawableState();
	}

	public void setSelection(int start) {
		editText.setSelection(start);
	}

	protected void setShowBackground(boolean show) {
		// Changes the container background only; the same drawable is restored when shown again.
		if (showBackground != show) {
			showBackground = show;
			Drawable d = showBackground ? backgroundDrawable : null;
			inputContainer.setBackground(d);
		}
	}

	public void setSingleLine() {
		editText.setSingleLine();
	}

	public void setText(CharSequence text) {
		editText.setText(text);
	}

	public void setTextColor(int color) {
		editText.setTextColor(color);
	}

	public void setTextSize(float fontSize) {
		this.fontSize = fontSize;
		setRawTextSize(fontSize);
	}

	public void setTypeface(Typeface typeface) {
		editText.setTypeface(typeface);
	}

	public void setTypeface(Typeface typeface, int style) {
		editText.setTypeface(typeface, style);
	}

	@Override
	public void setUserInputListener(UserInputListener listener) {
		this.listener = listener;
	}

	public void setViewEnabled(boolean enabled) {
		// Unchanged values are ignored; otherwise the custom flag is stored, children are told
		// through setEnabled, and the drawable state is rebuilt.
		if (isViewEnabled() != enabled) {
			isViewEnabled = enabled;
			dispatchSetEnabled(enabled);
			refreshDrawableState();
		}
	}

	@Override
	public void setVisibility(int visibility) {
		// Clears any pending animation before the visibility changes.
		setAnimation(null);

		// The keyboard is hidden before hiding the view, but only when the inner editor holds
		// focus.
		if ((visibility != View.VISIBLE) && (editText.hasFocus())) {
			Utils.hideKeyboard(getContext(), editText);
		}
		super.setVisibility(visibility);
	}

	public void updateState() {
		// Refreshes only the container; this layout's own drawable state is not rebuilt here.
		inputContainer.refreshDrawableState();
	}
}
