/*
 * A movable text editor: it inflates an EditText inside a wrapper, draws a selection background,
 * and lets the user drag the whole view with touches the children do not consume. Editing ends
 * when the keyboard's done action fires or finishEdit is called, which drops focus and hands this
 * view to the Listener. dX and dY report the padding between this view's edge and the text.
 */
package com.solrafen.snappii.draw.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.view.MotionEventCompat;

import com.solrafen.draw.R;
import com.solrafen.snappii.draw.ViewUtils;

public class TextEditView extends FrameLayout {

    /**
     * Last pointer position in screen coordinates, since the view itself moves during a drag and
     * local coordinates would shift with it.
     */
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Pointer being followed, or -1 when none.
     */
    private int mActivePointerId;
    private EditText editText;
    private FrameLayout editTextWrapper;

    public static interface Listener {
        void onFinishEdit(TextEditView textEditView);
    }

    private Listener listener;

    public TextEditView(Context context) {
        this(context, null);
    }

    public TextEditView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.draw_edit_text, this);
        setBackgroundDrawable(new SelectedDrawable(getContext()));
        editText = findViewById(R.id.edit_text);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editTextWrapper = findViewById(R.id.edit_text_wrapper);
        editText.setKeepScreenOn(true);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the done action ends editing; other actions fall through to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    finishEdit();
                    return true;
                } else {
                    return false;
                }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Returns X offset between text editor and wrapper
     *
     * @return int
     */
    public int dX() {
        // Sum of the wrapper's and the editor's left padding, less the value ViewUtils.dpToPix
        // returns for 1. Example: paddings of 8 and 4 with that value at 2 give 10.
        return (int) (editTextWrapper.getPaddingLeft() + editText.getPaddingLeft() - ViewUtils.dpToPix(getContext(), 1));
    }

    /**
     * Returns Y offset between text editor and wrapper
     *
     * @return int
     */
    public int dY() {
        // The same sum for the top paddings, with no correction subtracted.
        return editTextWrapper.getPaddingTop() + editText.getPaddingTop();
    }

    public void finishEdit() {
        // Focus is dropped before the listener runs; a listener must be set first, because it is
        // called without a null check.
        clearFocus();
        listener.onFinishEdit(this);
    }

    public EditText focusThis() {
        editText.requestFocus();
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The editor takes focus as soon as the view is shown.
        editText.requestFocus();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Dragging runs only for touches the base handling leaves unconsumed; those are then
        // reported as consumed, so the rest of the gesture keeps arriving here.
        boolean res = super.onTouchEvent(ev);
        if (!res) {

            final int action = MotionEventCompat.getActionMasked(ev);

            int pointerIndex;

            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    final int actionIndex = MotionEventCompat.getActionIndex(ev);
                    final float x = ev.getRawX();
                    final float y = ev.getRawY();

                    // Remember where we started (for dragging)
                    mLastTouchX = x;
                    mLastTouchY = y;
                    // Save the ID of this pointer (for dragging)
                    mActivePointerId = ev.getPointerId(actionIndex);
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Find the index of the active pointer and fetch its position
                    pointerIndex = ev.findPointerIndex(mActivePointerId);

                    // Rebuilds the active pointer's screen position: getRawX minus getX is the
                    // screen offset of the event's first pointer, and the active pointer's view X
                    // is added to it. Example: raw 310 with view X 10 and the active pointer at 50
                    // gives 350.
                    final float x = ev.getRawX() - ev.getX() + ev.getX(pointerIndex);
                    final float y = ev.getRawY() - ev.getY() + ev.getY(pointerIndex);

                    // Calculate the distance moved
                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;

                    // The view moves by the same distance as the finger; for example, a move from
                    // 300 to 310 adds 10 to X.
                    if (dx != 0) {
                        setX(getX() + dx);
                    }
                    if (dy != 0) {
                        setY(getY() + dy);
                    }

                    if (dx != 0 || dy != 0) {
                        invalidate();
                    }

                    Log.d("Move:", "dx:" + dx + " dy:" + dy + " pointerIndex:" + pointerIndex + " mActivePointerId:" + mActivePointerId + " id:" + MotionEventCompat.getActionIndex(ev));

                    // Remember this touch position for the next move event
                    mLastTouchX = x;
                    mLastTouchY = y;

                    break;
                }

                case MotionEvent.ACTION_UP: {
                    // Lifting or cancelling ends the drag.
                    mActivePointerId = -1;
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    mActivePointerId = -1;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    final int pointerIndex2 = MotionEventCompat.getActionIndex(ev);
                    final int pointerId2 = ev.getPointerId(pointerIndex2);

                    if (pointerId2 == mActivePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex2 == 0 ? 1 : 0;
                        mLastTouchX = ev.getRawX() - ev.getX() + ev.getX(newPointerIndex);
                        mLastTouchY = ev.getRawY() - ev.getY() + ev.getY(newPointerIndex);
                        mActivePointerId = ev.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }
            res = true;
        }
        return res;

    }

    public void setListener(Listener editListener) {
        listener = editListener;
    }

    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setTextSize(int newSize) {
        // Size is in typographic points, not scaled pixels.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PT, newSize);
    }
}
