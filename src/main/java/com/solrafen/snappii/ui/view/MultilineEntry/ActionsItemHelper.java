/*
 * Swaps a list row's view for the ActionView, moves the row into it and slides the row down to
 * reveal the buttons, then slides it back when cancelled or when another row is picked.
 * openActionView is the entry point, and at most one row is open at a time. A pending flag drops
 * new requests until the running animation chain ends. Remove reports the stored position to the
 * DismissListener, and cancel restores the original view. The helper sets itself as the
 * ActionView's callback, replacing any earlier one.
 */
package com.solrafen.snappii.ui.view.MultilineEntry;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.utils.ViewUtils;

public class ActionsItemHelper implements ActionView.Callback {

    public final int INVALID_POSITION = -1;

    public interface DismissListener {
        void onDismiss(int position);
    }

    /**
     * Position and view of the row currently held inside the ActionView; INVALID_POSITION and null
     * mean none is open.
     */
    private int currentRemovedPosition = INVALID_POSITION;

    private View currentRemovedView = null;
    /**
     * True from an accepted openActionView call until its last animation ends; it blocks
     * overlapping swaps.
     */
    private boolean existPendingRemovedView = false;

    private final ActionView actionView;

    private final int animationTime;

    private final Drawable dismissDrawable;
    private final DismissListener dismissListener;

    public ActionsItemHelper( ActionView view, DismissListener listener) {
        dismissListener = listener;
        actionView = view;
        animationTime = actionView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        dismissDrawable = new ColorDrawable(actionView.getDismissViewBackgroundColor());
        view.setCallback(this);
    }

    private void clearCurrentRemovedView() {
        currentRemovedPosition = INVALID_POSITION;
        currentRemovedView = null;
    }

    private boolean isOpenActionView() {
        return currentRemovedView != null;
    }

    /**
     * After the swap the row view is the ActionView's top child, so translating it down by its own
     * height uncovers the buttons; for example, a 120 px row moves 120 px down.
     */
    private void performDismissal(final View view, final int position) {
        performReplaced(view, position);

        final int viewH = view.getHeight();
        currentRemovedView.animate()
                .translationY(viewH)
                .alpha(1)
                .setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        existPendingRemovedView = false;
                    }
                })
                .start();
    }

    private void performReplaced(View view, int position) {
        currentRemovedView = view;
        currentRemovedPosition = position;

        // Gives the row the dismiss-color background so it covers the buttons until it moves.
        ViewUtils.setBackgroundDrawable(currentRemovedView, dismissDrawable);
        // Order matters: replaceView takes the row out of its parent, which must happen before the
        // ActionView can add it as a child.
        replaceView(currentRemovedView, actionView);
        actionView.addView(currentRemovedView);
    }

    /**
     * Puts replace at current's index in current's parent, sized to current's present width and
     * height so the list keeps its layout. Does nothing if current has no parent.
     */
    private static void replaceView(View current, View replace) {

        final ViewGroup parent = ViewUtils.getParent(current);

        if (parent == null) {
            return;
        }

        final int itemTopIndex = parent.indexOfChild(current);

        ViewUtils.removeView(current);
        // Detaches replace from whatever parent it had before it is inserted.
        ViewUtils.removeView(replace);

        final ViewGroup.LayoutParams dummyLayoutParams = new ViewGroup.LayoutParams(current.getWidth(), current.getHeight());
        parent.addView(replace, itemTopIndex, dummyLayoutParams);
    }

    /**
     * Slides the open row back up, then returns it in place of the ActionView. If dismissView is
     * given, that row is opened next, so switching rows chains close-then-open while the pending
     * flag stays set.
     */
    private void restoreDismissal(final View dismissView, final int dismissPosition) {
        currentRemovedView.animate()
                .translationY(0)
                .setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        restoreRemovedView();
                        if (dismissView != null) {
                            performDismissal(dismissView, dismissPosition);
                        } else {
                            existPendingRemovedView = false;
                        }
                    }
                })
                .start();
    }

    private void restoreRemovedView() {
        // Drops the dismiss background before the row goes back into the list.
        ViewUtils.setBackgroundDrawable(currentRemovedView, null);
        ViewUtils.replaceView(actionView, currentRemovedView);
        clearCurrentRemovedView();
    }

    @Override
    public void onCancel() {
        restoreDismissal(null, INVALID_POSITION);
    }

    @Override
    public void onRemove() {
        // Only the stored position and view are cleared; the ActionView and the row view stay
        // where they are.
        dismissListener.onDismiss(currentRemovedPosition);
        clearCurrentRemovedView();
    }

    /**
     * Takes the row's view and position. If another row is open, that row closes first and this
     * one opens in the same animation chain.
     */
    public void openActionView(View view, int position) {
        if (existPendingRemovedView) {
            return;
        }
        existPendingRemovedView = true;

        if (isOpenActionView()) {
            restoreDismissal(view, position);
        } else {
            performDismissal(view, position);
        }
    }
}
