package com.solrafen.snappii.ui;

import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.ui.view.SView;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders views by their bottom edge, lowest first, counting the offsets by which the layout has
 * moved them.
 */
public class SnappiiViewComparatorDesc implements Comparator<SView> {
    private Map moveOffsets;

    private double getBottom(SView view) {
        SnappiiFrame frame = SnappiiViewComparatorAsc.getFrame(view);
        Object offset = moveOffsets != null ? moveOffsets.get(view.getControlId()) : null;
        return frame.getTop() + Math.max(frame.getHeight(), 0) + (offset instanceof Double ? (Double) offset : 0);
    }

    @Override
    public int compare(SView left, SView right) {
        int result = Double.compare(getBottom(right), getBottom(left));
        return result != 0 ? result : SnappiiViewComparatorAsc.tieBreak(left, right);
    }

    public void setMoveOffsets(Map moveOffsets) {
        this.moveOffsets = moveOffsets;
    }
}
