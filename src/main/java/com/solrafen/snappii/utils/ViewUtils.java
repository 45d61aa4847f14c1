package com.solrafen.snappii.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.solrafen.snappii.storage.InternalStorageProvider;

import java.io.File;

public class ViewUtils {

    /**
     * @param alpha the new alpha (0..255), or -1 to keep the color's
     * @param factor multiplies the alpha
     */
    public static int adjustAlpha(int color, int alpha, float factor) {
        int base = alpha < 0 ? Color.alpha(color) : alpha;
        int result = Math.max(0, Math.min(255, Math.round(base * factor)));
        return Color.argb(result, Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void clearStateListAnimator(View view) {
        view.setStateListAnimator(null);
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static ViewGroup getParent(View view) {
        ViewParent parent = view.getParent();
        return parent instanceof ViewGroup ? (ViewGroup) parent : null;
    }

    /**
     * A new file for a screenshot to share.
     */
    public static File getScreenShotFile() {
        return InternalStorageProvider.getInstance().getAppStorage().pictures().newFile("screenshot_" + System.currentTimeMillis() + ".png");
    }

    public static int getSelectableBackgroundResId(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        return value.resourceId;
    }

    public static boolean isInUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /**
     * Sets the app's localized text of the key on the child text view.
     */
    public static void localizeView(View parent, int viewId, String key) {
        View view = parent.findViewById(viewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(Utils.getLocalString(key));
        }
    }

    /**
     * Lets a scrolling child (map, chart, web page) keep the gesture from a scrolling parent.
     */
    public static void processInnerScroll(View view, MotionEvent event) {
        ViewParent parent = view.getParent();
        if (parent == null) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                parent.requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                parent.requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
    }

    public static void removeView(View view) {
        ViewGroup parent = getParent(view);
        if (parent != null) {
            parent.removeView(view);
        }
    }

    /**
     * Puts newView where oldView is, with its layout parameters.
     */
    public static void replaceView(View oldView, View newView) {
        ViewGroup parent = getParent(oldView);
        if (parent == null) {
            return;
        }
        int index = parent.indexOfChild(oldView);
        removeView(newView);
        parent.removeView(oldView);
        ViewGroup.LayoutParams params = oldView.getLayoutParams();
        if (params != null) {
            parent.addView(newView, index, params);
        } else {
            parent.addView(newView, index);
        }
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
