package com.solrafen.snappii.ui;

import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.ui.view.SView;

import java.util.Comparator;

/**
 * Orders the views of an ExpandableAbsoluteLayout from the top of the canvas down (then left to
 * right); distinct views never compare equal.
 */
public class SnappiiViewComparatorAsc implements Comparator<SView> {

    static SnappiiFrame getFrame(SView view) {
        ViewGroup.LayoutParams params = ((View) view).getLayoutParams();
        SnappiiFrame frame = params instanceof ExpandableAbsoluteLayout.LayoutParams
                ? ((ExpandableAbsoluteLayout.LayoutParams) params).getOriginalFrame() : null;
        if (frame == null) {
            return new SnappiiFrame(0, 0, 0, 0);
        }
        Object context = ((View) view).getContext();
        return context instanceof SnappiiContext ? ((SnappiiContext) context).getSnappiiFrame(frame) : frame;
    }

    static int tieBreak(SView left, SView right) {
        if (left == right) {
            return 0;
        }
        String leftId = String.valueOf(left.getControlId());
        String rightId = String.valueOf(right.getControlId());
        int result = leftId.compareTo(rightId);
        return result != 0 ? result : Integer.compare(System.identityHashCode(left), System.identityHashCode(right));
    }

    @Override
    public int compare(SView left, SView right) {
        SnappiiFrame leftFrame = getFrame(left);
        SnappiiFrame rightFrame = getFrame(right);
        int result = Double.compare(leftFrame.getTop(), rightFrame.getTop());
        if (result == 0) {
            result = Double.compare(leftFrame.getLeft(), rightFrame.getLeft());
        }
        return result != 0 ? result : tieBreak(left, right);
    }
}
