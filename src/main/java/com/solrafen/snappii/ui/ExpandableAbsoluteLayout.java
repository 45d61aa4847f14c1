/*
 * Positions SView children at absolute pixel frames scaled from their configured frames. It then
 * shifts them vertically, so that content which grew pushes later views down, and hidden views
 * marked for auto-move let the views after them move up. Each measure pass clears the per-control
 * offsets, sorts the views, sizes each child by its size spec and adds up growth offsets. It then
 * rebuilds the vertical overlap maps, pulls views up around gone views, and writes the final tops
 * into the layout params that onLayout applies. All vertical shifting goes through the
 * control-id-to-offset map, which every top calculation reads, so the order of these steps decides
 * what each step sees.
 */
package com.solrafen.snappii.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.solrafen.snappii.config.controls.SnappiiFrame;
import com.solrafen.snappii.ui.view.SView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

class ExpandableAbsoluteLayout extends ViewGroup {

    /**
     * Zero frame used when a child has no frame or the context cannot scale one. Fill-parent
     * children also get it, so in overlap checks they sit at top 0 with a frame height of 0.
     */
    private static final SnappiiFrame DEFAULT_SNAPPII_FRAME = new SnappiiFrame(0.0, 0.0, 0.0, 0.0);
    /**
     * The ascending comparator orders both the view list and the move set. The descending one is
     * handed the current offsets before each sort.
     */
    private static SnappiiViewComparatorAsc sComparator = new SnappiiViewComparatorAsc();
    private static SnappiiViewComparatorDesc comparatorDesc = new SnappiiViewComparatorDesc();
    /**
     * Upper bound for the content height of size spec -4; init replaces it with the screen height
     * in pixels.
     */
    private int maxFrameSize = 2960;
    /**
     * Maps control id to a vertical shift in pixels. getViewTop adds it to every frame top, so it
     * must be cleared at the start of each pass.
     */
    private HashMap moveOffsets = new HashMap();
    /**
     * Views registered with moveNext; only the gone members of this set make other views move up.
     */
    private Set moveControlSet = new TreeSet(sComparator);
    /**
     * SView children in comparator order; growth offsets add up along this order.
     */
    private List views = new ArrayList();
    /**
     * Each map is keyed by control id and holds, in turn: views overlapping vertically without
     * containment, views contained inside, and views containing it. All three are rebuilt by
     * buildIntersectViewsMap.
     */
    private HashMap intersect = new HashMap();
    private HashMap childViews = new HashMap();
    private HashMap parentViews = new HashMap();
    /**
     * Growth threshold of 3 dp in pixels, for example 6 px at density 2; height changes no larger
     * than this do not shift later views.
     */
    private int deltaPx;

    public ExpandableAbsoluteLayout(Context context) {
        super(context);
        init();
    }

    /**
     * Gives each view the total growth of the visible, non-fill views before it in list order. A
     * view's own growth is added only after its offset is stored, so it moves only the views that
     * follow. Example: a frame height of 100 measured to 160 with deltaPx 6 adds 60 to every later
     * view, including views beside it, while a 4 px difference adds nothing.
     */
    private void adjustForExpanded() {
        double offset = 0;
        for (int i = 0; i < views.size(); i++) {
            SView view = (SView) views.get(i);
            View v = (View) view;

            double moveOffset = offset + getMoveOffset(view.getControlId());
            moveOffsets.put(view.getControlId(), moveOffset);
            if (v.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) v.getLayoutParams();

                // Positive when the content grew past the frame, negative when it shrank.
                double expandVelue = lp.height - lp.scaledFrame.getHeight();
                if (lp.sizeSpec != -2 && Math.abs(expandVelue) > deltaPx) {
                    offset += expandVelue;
                }
            }
        }
    }

    /**
     * Runs the move-up logic for each gone view in the move set, in comparator order, so offsets
     * from an earlier gone view already shape the tops seen for later ones.
     */
    private void adjustForHidden() {
        for (Object aMoveControlSet : moveControlSet) {
            SView targetView = (SView) aMoveControlSet;
            if (((View) targetView).getVisibility() == GONE) {
                adjustRelatedFor(targetView);
            }
        }
    }

    /**
     * Moves the siblings of a gone target using its overlapping views. The top shift comes from
     * the first view starting inside the target, and an extra bottom shift from the first view, in
     * descending order, ending inside it. Example: target top 100, bottom 200; a top view at 150
     * gives -50, and a bottom view ending at 180 gives -20. Views from the top view through the
     * bottom view move up 50, and views after it move up 70.
     */
    private void adjustForIntersecting(List commonParent, SView targetView, List intersecting) {
        int indexOfTarget = commonParent.indexOf(targetView);

        List sameParent = new LinkedList();
        for (Object anIntersecting : intersecting) {
            SView sview = (SView) anIntersecting;
            // Keeps overlapping views from the same sibling list that are not gone, plus gone ones
            // at or after the target's index.
            if (commonParent.contains(sview)
                    && (((View) sview).getVisibility() != GONE
                    || indexOfTarget <= commonParent.indexOf(sview))) {
                sameParent.add(sview);
            }
        }

        // With no usable overlap, the target is handled like a plain gone view.
        if (sameParent.isEmpty()) {
            moveUpNext(commonParent, targetView);
            return;
        }

        comparatorDesc.setMoveOffsets(moveOffsets);

        // A single view needs no sort; otherwise a copy is sorted, so sameParent keeps its list
        // order for the top search.
        List bottomOrder = sameParent.size() == 1 ? sameParent : new LinkedList(sameParent);
        if (sameParent.size() != 1) {
            Collections.sort(bottomOrder, comparatorDesc);
        }

        SView topView = getFirstViewIntersectingTop(sameParent, targetView);
        SView bottomView = getFirstViewIntersectingBottom(bottomOrder, targetView);

        if (topView == null && bottomView == null) {
            return;
        }

        // Both offsets are zero or negative, so this method only ever pulls views up.
        double topOffset = getOffsetForTopView(targetView, topView);
        double bottomOffset = getOffsetForBottomView(targetView, bottomView);

        if (topOffset == 0 && bottomOffset == 0) {
            return;
        }

        // Without a top view, the shift starts just after the target.
        int from = topView != null
                ? commonParent.indexOf(topView)
                : commonParent.indexOf(targetView) + 1;

        // When the bottom view lies before the start, or is null and so gives index -1, every
        // moved view takes both offsets from the start.
        boolean flat = commonParent.indexOf(bottomView) < from;

        for (; from < commonParent.size(); from++) {
            SView curr = (SView) commonParent.get(from);
            String controlId = curr.getControlId();

            double controlOffset = flat ? topOffset + bottomOffset : topOffset;

            // The bottom view itself gets only the top shift; the views after it also get the
            // bottom shift.
            if (curr.equals(bottomView)) {
                flat = true;
            }

            double moveOffset = controlOffset + getMoveOffset(controlId);

            moveOffsets.put(controlId, moveOffset);
        }
    }

    /**
     * Works on the sibling list under the target's visible parent, or on all views when it has
     * none.
     */
    private void adjustRelatedFor(SView view) {
        List commonParent = getChildViewsCommonParent(getParentView(view));
        List intersecting = (List) intersect.get(view.getControlId());
        if (!intersecting.isEmpty()) {
            adjustForIntersecting(commonParent, view, intersecting);
        } else {
            moveUpNext(commonParent, view);
        }
    }

    /**
     * Classifies each ordered pair of views by vertical relation and horizontal containment,
     * comparing every view with every other. A PART pair where the other view contains this one
     * both ways makes the other a parent. A FULLY pair where this view spans the other
     * horizontally makes the other a child. All other overlaps go to the intersect list.
     */
    private void buildIntersectViewsMap() {
        for (int i = 0; i < views.size(); i++) {
            SView currView = (SView) views.get(i);
            List intrsectViews = new LinkedList();
            List childIntrsectViews = new LinkedList();
            List parentIntrsect = new LinkedList();
            for (int j = 0; j < views.size(); j++) {
                SView nextView = (SView) views.get(j);
                if (i == j) {
                    continue;
                }
                switch (getIntersectByHeight(currView, nextView)) {
                    case PART: {
                        if (isAreInsideByWidth(nextView, currView)
                                && TypeIntersect.FULLY.equals(getIntersectByHeight(nextView, currView))) {
                            parentIntrsect.add(nextView);
                        } else {
                            intrsectViews.add(nextView);
                        }
                        break;
                    }
                    case FULLY: {
                        if (isAreInsideByWidth(currView, nextView)) {
                            childIntrsectViews.add(nextView);
                        } else {
                            intrsectViews.add(nextView);
                        }
                        break;
                    }
                    case NOT:
                    default:
                        break;
                }
            }
            intersect.put(currView.getControlId(), intrsectViews);
            childViews.put(currView.getControlId(), childIntrsectViews);
            parentViews.put(currView.getControlId(), parentIntrsect);
        }
    }

    /**
     * Returns a new list of the parent's children, or of all views when parentView is null.
     */
    private List getChildViewsCommonParent(SView parentView) {
        List commonParent = new ArrayList();
        commonParent.addAll(parentView != null ? (List) childViews.get(parentView.getControlId()) : views);
        return commonParent;
    }

    /**
     * Returns the first view, in the given order, whose frame bottom lies within view1's vertical
     * span; null if there is none.
     */
    private SView getFirstViewIntersectingBottom(List bottomOrder, SView view1) {
        for (Object aBottomOrder : bottomOrder) {
            SView view2 = (SView) aBottomOrder;
            if (isIntersectByBottom(view1, view2)) {
                return view2;
            }
        }
        return null;
    }

    /**
     * Returns the first view, in the given order, whose top lies within view1's vertical span;
     * null if there is none.
     */
    private SView getFirstViewIntersectingTop(List topOrder, SView view1) {
        for (Object aTopOrder : topOrder) {
            SView view2 = (SView) aTopOrder;
            if (isIntersectByTop(view1, view2)) {
                return view2;
            }
        }
        return null;
    }

    private SnappiiFrame getFrame(SView view) {
        LayoutParams llp = (LayoutParams) ((View) view).getLayoutParams();
        return llp.scaledFrame;
    }

    /**
     * Compares vertical spans using offset tops and frame heights clamped at 0. When view1 starts
     * higher, the result is FULLY if view2 ends no lower, PART if view2 starts by view1's bottom,
     * and NOT otherwise; equal tops never give FULLY. Example: for view1 spanning 0 to 100, a
     * view2 at 20 to 80 is FULLY, 50 to 150 is PART, and 120 to 150 is NOT.
     */
    private TypeIntersect getIntersectByHeight(SView view1, SView view2) {
        if (view1 == null || view2 == null) {
            return TypeIntersect.NOT;
        }
        double top1 = getViewTop(view1);
        double bottom1 = getViewBottomFrame(view1);
        double top2 = getViewTop(view2);
        double bottom2 = getViewBottomFrame(view2);

        if (top1 < top2) {
            return (bottom2 <= bottom1)
                    ? TypeIntersect.FULLY
                    : top2 <= bottom1
                    ? TypeIntersect.PART
                    : TypeIntersect.NOT;
        } else {
            return top1 <= bottom2
                    ? TypeIntersect.PART
                    : TypeIntersect.NOT;
        }
    }

    private double getMoveOffset(String controlId) {
        Double offset = (Double) moveOffsets.get(controlId);
        return offset != null ? offset : 0;
    }

    /**
     * Returns the view after the given one, or null when it is last or absent from the list.
     */
    private SView getNextView(List list, SView view) {
        int i = list.indexOf(view);
        SView value = null;
        if (i == -1) {
            return null;
        }
        i++;
        if (i < list.size()) {
            value = (SView) list.get(i);
        }
        return value;
    }

    /**
     * Negative only when the bottom view ends above the target's measured bottom; 0 otherwise.
     */
    private double getOffsetForBottomView(SView targetView, SView bottomView) {
        if (bottomView == null) {
            return 0;
        }
        double targetBottom = getViewBottom(targetView);
        double offset = (getViewBottom(bottomView) - targetBottom);
        offset = offset < 0 ? offset : 0;
        return offset;
    }

    /**
     * Negative distance between the two tops when the top view starts lower than the target; 0
     * otherwise. Example: a target top of 100 and a view top of 180 give -80.
     */
    private double getOffsetForTopView(SView targetView, SView topView) {
        if (topView == null) {
            return 0;
        }
        double targetTop = getViewTop(targetView);
        double offset = (targetTop - getViewTop(topView));
        offset = offset < 0 ? offset : 0;
        return offset;
    }

    /**
     * Walks the parent list from its end and returns the last VISIBLE parent. INVISIBLE and GONE
     * parents are skipped, and when none is visible the caller falls back to the full view list.
     */
    private SView getParentView(SView targetView) {
        List parentIntrsect = (List) parentViews.get(targetView.getControlId());
        if (!parentIntrsect.isEmpty()) {
            ListIterator iterator = parentIntrsect.listIterator(parentIntrsect.size());
            while (iterator.hasPrevious()) {
                SView parent = (SView) iterator.previous();
                if (((View) parent).getVisibility() == VISIBLE) {
                    return parent;
                }
            }
        }
        return null;
    }

    /**
     * Scales through the context only when it is a SnappiiContext; otherwise, or for a null frame,
     * the child gets the zero frame.
     */
    private SnappiiFrame getScaledFrame(SnappiiFrame originalFrame) {
        return (originalFrame != null && getContext() instanceof SnappiiContext)
                ? ((SnappiiContext) getContext()).getSnappiiFrame(originalFrame)
                : DEFAULT_SNAPPII_FRAME;
    }

    /**
     * Uses the measured height stored in the layout params, whereas getViewBottomFrame uses the
     * frame height.
     */
    private double getViewBottom(SView view) {
        View v = (View) view;
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        double height = lp.height;
        return getViewTop(view) + height;
    }

    private double getViewBottomFrame(SView view) {
        SnappiiFrame origFrame = getFrame(view);

        double frameHeight = origFrame.getHeight() > 0 ? origFrame.getHeight() : 0;
        return getViewTop(view) + frameHeight;
    }

    private double getViewLeft(SnappiiFrame frame) {
        return frame.getLeft();
    }

    private double getViewRight(SnappiiFrame frame) {
        return getViewLeft(frame) + frame.getWidth();
    }

    private double getViewTop(SView view) {
        SnappiiFrame frame = getFrame(view);
        return frame.getTop() + getMoveOffset(view.getControlId());
    }

    private void init() {
        Resources resources = getContext().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        maxFrameSize = metrics.heightPixels;
        deltaPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, metrics);
    }

    /**
     * Stores each view's scaled frame, size and unshifted position in its layout params according
     * to sizeSpec; the default, -1, takes the frame size.
     */
    private void initLayoutParams(int widthMeasureSpec, int heightMeasureSpec) {
        for (Object view : views) {
            View v = (View) view;
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            SnappiiFrame scaledFrame = getScaledFrame(lp.originalFrame);

            int heightSpec;
            switch (lp.sizeSpec) {
                case -2:
                    // fills the whole parent
                    measureToFillAll(v, lp, widthMeasureSpec, heightMeasureSpec);
                    break;
                case -3:
                    // height follows the content
                    heightSpec = MeasureSpec.UNSPECIFIED;
                    measureHeight(v, lp, scaledFrame, heightSpec);
                    break;
                case -4:
                    // height follows the content, at least the frame height, at most the screen height
                    heightSpec = MeasureSpec.makeMeasureSpec(maxFrameSize, MeasureSpec.AT_MOST);
                    v.setMinimumHeight((int) scaledFrame.getHeight());
                    measureHeight(v, lp, scaledFrame, heightSpec);
                    break;
                default:
                    measureToDef(lp, scaledFrame);
            }
        }
    }

    /**
     * True when view2's frame lies within view1's horizontally, edges included.
     */
    private boolean isAreInsideByWidth(SView view1, SView view2) {
        if (view1 == null || view2 == null) {
            return false;
        }
        SnappiiFrame frame1 = getFrame(view1);
        SnappiiFrame frame2 = getFrame(view2);

        double left1 = getViewLeft(frame1);
        double right1 = getViewRight(frame1);
        double left2 = getViewLeft(frame2);
        double right2 = getViewRight(frame2);
        return (left1 <= left2) && (right2 <= right1);
    }

    /**
     * True when view2's frame bottom falls between view1's top and view1's frame bottom, edges
     * included.
     */
    private boolean isIntersectByBottom(SView view1, SView view2) {
        if (view1 == null || view2 == null) {
            return false;
        }
        SnappiiFrame frame1 = getFrame(view1);
        SnappiiFrame frame2 = getFrame(view2);

        double height2 = frame2.getHeight() > 0 ? frame2.getHeight() : 0;
        double height1 = frame1.getHeight() > 0 ? frame1.getHeight() : 0;

        double top1 = getViewTop(view1);
        double bottom2 = getViewTop(view2) + height2;

        return ((top1 + height1) >= bottom2) && (top1 <= bottom2);
    }

    /**
     * True when view2's top falls between view1's top and view1's frame bottom.
     */
    private boolean isIntersectByTop(SView view1, SView view2) {
        if (view1 == null || view2 == null) {
            return false;
        }
        SnappiiFrame frame1 = getFrame(view1);

        double height1 = frame1.getHeight() > 0 ? frame1.getHeight() : 0;

        double top1 = getViewTop(view1);
        double top2 = getViewTop(view2);

        return ((top1 <= top2) && ((top1 + height1) >= top2));
    }

    /**
     * Measures at the frame's exact rounded width with the given height spec and keeps the
     * measured height, so lp.height may differ from the frame height.
     */
    private void measureHeight(View view, LayoutParams lp, SnappiiFrame scaledFrame, int height) {
        lp.scaledFrame = scaledFrame;

        int width = (int) Math.round(lp.scaledFrame.getWidth());
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), height);

        lp.height = view.getMeasuredHeight();
        lp.width = width;
        lp.y = (int) Math.round(lp.scaledFrame.getTop());
        lp.x = (int) Math.round(lp.scaledFrame.getLeft());
    }

    private void measureToDef(LayoutParams lp, SnappiiFrame scaledFrame) {
        lp.scaledFrame = scaledFrame;
        lp.height = (int) Math.round(lp.scaledFrame.getHeight());
        lp.width = (int) Math.round(lp.scaledFrame.getWidth());
        lp.y = (int) Math.round(lp.scaledFrame.getTop());
        lp.x = (int) Math.round(lp.scaledFrame.getLeft());
    }

    /**
     * Measures with the parent's own specs, then stores the measured size as fixed values at
     * origin 0,0.
     */
    private void measureToFillAll(View view, LayoutParams lp, int widthMeasureSpec, int heightMeasureSpec) {
        lp.scaledFrame = DEFAULT_SNAPPII_FRAME;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        view.measure(widthMeasureSpec, heightMeasureSpec);

        lp.height = view.getMeasuredHeight();
        lp.width = view.getMeasuredWidth();
        lp.x = 0;
        lp.y = 0;
    }

    /**
     * Shifts every view after curView by the gap between curView's top and the next view's top,
     * when the next view starts lower. Example: a gone view at top 100 with the next view at 180
     * moves all later views up 80.
     */
    private void moveUpNext(List list, SView curView) {
        SView nextView = getNextView(list, curView);
        double top1 = getOffsetForTopView(curView, nextView);
        if (top1 == 0) {
            return;
        }
        for (int i = list.indexOf(curView) + 1; i < list.size(); i++) {
            SView view1 = (SView) list.get(i);
            String id = view1.getControlId();
            double offset = getMoveOffset(id) + top1;
            moveOffsets.put(id, offset);
        }
    }

    /**
     * Writes the final tops, truncated to int; pinned views keep the rounded frame top set while
     * measuring.
     */
    private void setLayoutParams() {
        for (int i = 0; i < views.size(); i++) {
            SView view = (SView) views.get(i);
            LayoutParams lp = (LayoutParams) ((View) view).getLayoutParams();
            if (!lp.pinned) {
                lp.y = (int) getViewTop(view);
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Only the SView overloads below add views to the view list and the move set; this path
        // only checks the type.
        if (!(child instanceof SView)) {
            throw new IllegalArgumentException("Child view must be SView");
        }
        super.addView(child, index, params);
    }

    public void addView(SView view, boolean moveNext, int sizeSpec, int index, SnappiiFrame originalFrame) {
        // addViewInLayout adds the child without the layout request that addView makes.
        super.addViewInLayout((View) view, index, new LayoutParams(sizeSpec, originalFrame));
        if (moveNext) {
            // Hiding this view later moves the views that follow it up.
            moveControlSet.add(view);
        }
        views.add(view);
    }

    public void addView(SView view, boolean moveNext, int sizeSpec, SnappiiFrame originalFrame) {
        addView(view, moveNext, sizeSpec, getChildCount(), originalFrame);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Keeps both lists in step with the actual children.
        views.remove(child);
        moveControlSet.remove(child);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // MATCH_PARENT is -1, so this becomes size spec -1, frame size, with the zero frame.
        return new LayoutParams(LayoutParams.MATCH_PARENT, DEFAULT_SNAPPII_FRAME);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Copies only width and height; the size spec stays -1 and both frames stay zero.
        return new LayoutParams(p);
    }

    /**
     * Places each child at the padding plus its stored x and y; gone children get an empty
     * rectangle.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                final int childLeft = getPaddingLeft() + lp.x;
                final int childTop = getPaddingTop() + lp.y;
                child.layout(childLeft, childTop,
                        childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            } else {
                child.layout(0, 0, 0, 0);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        // Offsets are cleared first because every top read adds them.
        moveOffsets.clear();
        // Offsets add up in list order, so sorting must come before expansion.
        Collections.sort(views, sComparator);
        // Must run before expansion, which reads lp.height and the scaled frame.
        initLayoutParams(widthMeasureSpec, heightMeasureSpec);
        adjustForExpanded();
        // The overlap maps are rebuilt only when some view can move, and only after the growth
        // offsets, so the tops they use include growth.
        if (!moveControlSet.isEmpty()) {
            intersect.clear();
            childViews.clear();
            parentViews.clear();
            buildIntersectViewsMap();
            adjustForHidden();
        }
        setLayoutParams();
        // measureChildren skips gone children and uses the lp sizes set above.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childRight = lp.x + child.getMeasuredWidth();
                int childBottom = lp.y + child.getMeasuredHeight();
                maxWidth = Math.max(maxWidth, childRight);
                maxHeight = Math.max(maxHeight, childBottom);
            }
        }

        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        setMeasuredDimensionRaw(maxWidth, widthMeasureSpec, maxHeight, heightMeasureSpec);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    protected void setMeasuredDimensionRaw(int measuredWidth, int widthMeasureSpec, int measuredHeight, int heightMeasureSpec) {
        // resolveSizeAndState applies the EXACTLY and AT_MOST limits; the child state passed is 0.
        int width  = resolveSizeAndState(measuredWidth, widthMeasureSpec, 0);
        int height = resolveSizeAndState(measuredHeight, heightMeasureSpec, 0);

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Vertical relation of one view's span to another's, as returned by getIntersectByHeight.
     */
    private enum TypeIntersect {
        FULLY,
        PART,
        NOT
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * When true, the view keeps its frame top and ignores vertical offsets.
         */
        public boolean pinned = false;

        /**
         * Position in pixels inside the padding.
         */
        private int x = 0;

        private int y = 0;

        /**
         * Chooses the measuring path in initLayoutParams; only the frame constructor sets it.
         */
        private int sizeSpec = -1;

        private SnappiiFrame originalFrame = DEFAULT_SNAPPII_FRAME;
        /**
         * Frame after scaling, set on each measure pass; the overlap checks read it.
         */
        private SnappiiFrame scaledFrame = DEFAULT_SNAPPII_FRAME;


        public LayoutParams(int sizeSpec, SnappiiFrame originalFrame) {
            // Width and height start at 0 and are replaced once the view is measured.
            super(0, 0);
            this.sizeSpec = sizeSpec;
            this.originalFrame = originalFrame;
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public SnappiiFrame getOriginalFrame() {
            return originalFrame;
        }

    }
}
