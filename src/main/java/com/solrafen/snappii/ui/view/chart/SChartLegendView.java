/*
 * Lays out chart legend entries, each an inflated row with a color swatch and a label, in a grid
 * of at most maxColumnCount columns filled row by row, and scrolls the content when it is larger
 * than the view. onMeasure rebuilds all sizing state in order: it derives the column and row
 * counts, measures every child to record each column's widest entry, fits those widths into the
 * available width, then measures again at the fitted widths to record each row's tallest entry.
 * onLayout places children from those arrays, so it depends on the preceding measure. Touch
 * gestures drive an OverScroller, and computeScroll applies its position with scrollTo, bounded by
 * content size minus view size.
 */
package com.solrafen.snappii.ui.view.chart;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.ViewCompat;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.utils.StylingUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;

import java.util.List;

class SChartLegendView extends ViewGroup {
    /**
     * When false, onMeasure replaces the width spec with an AT_MOST limit of a fifth of the
     * display width; when true, the measured height is capped at the first maxRowCount rows.
     */
    boolean hasCenter = false;
    /**
     * Widest child width plus spacing per column from the first measure pass; its length is
     * columnCount.
     */
    public int[] originalMeasurementsWidth;
    /**
     * Tallest child height plus spacing per row from the second measure pass; its length is
     * rowCount.
     */
    public int[] originalMeasurementsHeight;
    /**
     * Column widths after fitting into the available width; the second measure pass and onLayout
     * read these instead of the natural widths.
     */
    public int [] calculateMeasurementsWidth;
    /**
     * True when content height exceeds view height; makes onInterceptTouchEvent ask the parent not
     * to intercept.
     */
    private boolean needScroll = false;
    /**
     * Static, so every instance shares the value computed by the most recent constructor: 4dp in
     * pixels, used as padding for each legend entry.
     */
    private static int paddingDp;
    private int columnCount = 1;
    /**
     * Integer.MIN_VALUE marks the count as not yet computed; getRowHeight must not run before
     * calculateColumnAndRowCount, since a negative array size throws NegativeArraySizeException.
     */
    private int rowCount = Integer.MIN_VALUE;

    private int maxColumnCount = 1;
    private int maxRowCount = 1;

    /**
     * Full content size including padding, which can exceed the view's own size; scroll limits and
     * the vertical scrollbar range come from these.
     */
    private int mWidthMeasure;
    private int mHeightMeasure;
    private int screenWidth;
    private int screenHeight;

    /**
     * Current scroll offset, copied from overScroller in computeScroll and used as the start of
     * each scroll or fling.
     */
    private int scrollPositionX;
    private int scrollPositionY;
    /**
     * Spacing added to each cell; see getMargin for which one applies to which axis.
     */
    private int columnSpec = 0;
    private int rowSpec = 0;
    private GestureDetectorCompat gestureDetector;
    private OverScroller overScroller;

    public SChartLegendView(Context context) {
        this(context, null);
    }

    public SChartLegendView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.chartLegendViewStyle);
    }

    public SChartLegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetectorCompat(getContext(), mGestureListener);
        overScroller = new OverScroller(getContext());
        setFocusable(true);
        setWillNotDraw(false);
        paddingDp = Utils.getPixelsFromDp(getContext(), 4);
    }

    /**
     * Color and label pair with no setters; setLegendItems turns each into one inflated legend
     * row.
     */
    public static class LegendItem {
        private int color;
        private String lable;

        public LegendItem(int color, String lable) {
            this.color = color;
            this.lable = lable;
        }

        public int getColor() {
            return color;
        }

        public String getLable() {
            return lable;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Compares the content height from the last onMeasure with the new view height.
        needScroll = mHeightMeasure > screenHeight;
    }

    private void copyMeasurementsWidthArray(){
        // A copy, so changes to the fitted widths leave the natural widths intact.
        calculateMeasurementsWidth = originalMeasurementsWidth.clone();
    }

    public void setMaxColumnCount(int maxColumnCount) {
        this.maxColumnCount = maxColumnCount;
    }

    /**
     * Calling getColumnWidth first allocates a zeroed array if the first pass has not run, so the
     * sum is then 0 rather than a null dereference.
     */
    public int calculateMaxColumnWidth() {
        int result = getColumnWidth()[0];
        for (int index = 1; index < originalMeasurementsWidth.length; index++) {
            result += originalMeasurementsWidth[index];
        }
        return result;
    }

    /**
     * The array must already exist, which getMeasure ensures before calling this.
     */
    private int getCalculateWidth() {
        int result = calculateMeasurementsWidth[0];
        for (int index = 1; index < calculateMeasurementsWidth.length; index++) {
            result += calculateMeasurementsWidth[index];
        }
        return result;
    }


    private int calculateMaxRowHeight(){
        int result = getRowHeight()[0];
        for (int index = 1; index < originalMeasurementsHeight.length; index++) {
            result += originalMeasurementsHeight[index];
        }
        return result;
    }

    /**
     * UNSPECIFIED accepts the natural total as is; AT_MOST keeps it if it fits within the size and
     * otherwise redistributes to the size; EXACTLY keeps it only when it equals the size and
     * otherwise redistributes to exactly the size. Example: natural columns totalling 260 under
     * AT_MOST 216 are refitted to 216.
     */
    private int getMaxWidthMeasure(int widthMeasureSpec){
        int maxColumnWidth = calculateMaxColumnWidth();
        int maxCellWidth = 0;
        int maxMeasureWidth = 0;
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        switch (widthMode) {
            case MeasureSpec.UNSPECIFIED:
                maxCellWidth = maxColumnWidth;
                maxMeasureWidth = getMeasure(0, maxCellWidth);
                break;
            case MeasureSpec.AT_MOST:
                maxCellWidth = widthSize;
                maxMeasureWidth = getMeasure(0,maxCellWidth);
                break;
            case MeasureSpec.EXACTLY:
                maxCellWidth = widthSize;
                maxMeasureWidth = getMeasure(maxCellWidth,maxCellWidth);
                break;
        }
        return maxMeasureWidth;
    }

    /**
     * Keeps the natural column widths when their total lies between from and to inclusive,
     * otherwise redistributes them over width to; either way it returns the resulting total.
     */
    private int getMeasure(int from, int to){
        int val = calculateMaxColumnWidth();
        if (from <= val && val <= to){
            copyMeasurementsWidthArray();
        }else{
            recalculateMaxColumnWidth(to);
        }
        return getCalculateWidth();
    }

    /**
     * Columns narrower than an even share of to keep their natural width and the rest split what
     * remains equally. Example: to 300, 3 columns, natural widths 60, 150, 200: the share is 100,
     * column 0 keeps 60, columns 1 and 2 each get (300 - 60) / 2 = 120, total 300. Integer
     * division can leave the total a few pixels below to.
     */
    private void recalculateMaxColumnWidth(int to) {
        int divider = to / columnCount;
        int trueWidth = 0;
        int wrapContentCount = 0;

        for (int index = 0; index < originalMeasurementsWidth.length; index++) {
            if (originalMeasurementsWidth[index] < divider){
                getCalculateColumnWidth()[index] = originalMeasurementsWidth[index];
                trueWidth +=  getCalculateColumnWidth()[index];
                wrapContentCount++;
            }
        }
        // remaining width is shared equally by the columns not narrower than the even share
        int sharedWidth = wrapContentCount < columnCount ? (to - trueWidth)/(columnCount - wrapContentCount) : 0;

        // Only columns at or above the share take sharedWidth, so when every column is narrow the
        // 0 fallback is never written.
        for (int index = 0; index < originalMeasurementsWidth.length; index++) {
            if (originalMeasurementsWidth[index] >= divider){
                getCalculateColumnWidth()[index] = sharedWidth;
            }
        }
    }

    /**
     * invalidateValues clears this at each onMeasure, so a fresh zeroed array of columnCount
     * entries is built per measure.
     */
    public int[] getCalculateColumnWidth(){
        if(calculateMeasurementsWidth == null){
            calculateMeasurementsWidth = new int[columnCount];
        }
        return calculateMeasurementsWidth;
    }

    public int[] getColumnWidth(){
        if(originalMeasurementsWidth == null){
            originalMeasurementsWidth = new int[columnCount];
        }
        return originalMeasurementsWidth;
    }

    /**
     * Sized by rowCount, so it may only be called after calculateColumnAndRowCount within the same
     * measure.
     */
    public int[] getRowHeight(){
        if(originalMeasurementsHeight == null){
            originalMeasurementsHeight = new int[rowCount];
        }
        return originalMeasurementsHeight;
    }


    /**
     * Keeps the maximum width seen for this column across all rows.
     */
    private void recordMaxColumnWidth(int columnIndex, int width) {
        final int mOldColumnWidth = getColumnWidth()[columnIndex];
        getColumnWidth()[columnIndex] = Math.max(mOldColumnWidth, width);
    }

    private void recordMaxRowHeight(int index, int height) {
        final int mOldRowHeight = getRowHeight()[index];
        getRowHeight()[index] = Math.max(mOldRowHeight, height);
    }

    /**
     * Each handler stops any running animation first, so only one motion drives the scroll
     * position.
     */
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            overScroller.forceFinished(true);
            ViewCompat.postInvalidateOnAnimation(SChartLegendView.this);
            // Returning true claims the gesture, so the view goes on to receive the move and up
            // events.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            overScroller.forceFinished(true);
            // Velocity is negated because the content offset moves opposite the finger; the fling
            // is bounded to 0..getMaxHorizontal and 0..getMaxVertical.
            overScroller.fling(scrollPositionX, scrollPositionY, (int) -velocityX,
                    (int) -velocityY, 0, getMaxHorizontal(), 0, getMaxVertical());
            ViewCompat.postInvalidateOnAnimation(SChartLegendView.this);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            overScroller.forceFinished(true);
            // Distances are truncated to whole pixels, so sub-pixel movements are dropped.
            int offX = (int) distanceX;
            int offY = (int) distanceY;
            int newOffX = scrollPositionX + offX;
            int newOffY = scrollPositionY + offY;
            // Clamps the step so the new offset stays in range. Example: at offset 10 with
            // distanceY -30, newOffY is -20 and offY becomes -30 + 20 = -10, landing exactly at 0.
            if (newOffX < 0) {
                offX -= newOffX;
            } else if (newOffX > getMaxHorizontal()) {
                offX -= (newOffX - getMaxHorizontal());
            }
            if (newOffY < 0) {
                offY -= newOffY;
            } else if (newOffY > getMaxVertical()) {
                offY -= (newOffY - getMaxVertical());
            }
            // A zero-duration scroll only sets the target; computeScroll applies it on the next
            // frame.
            overScroller.startScroll(scrollPositionX, scrollPositionY, offX, offY, 0);
            ViewCompat.postInvalidateOnAnimation(SChartLegendView.this);
            return true;
        }
    };

    /**
     * When scrollable item in scrollable parent
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (needScroll) {
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Changes the size of a measure spec by the given delta, keeping its mode
     * @param measureSpec measure spec to adjust
     * @param delta value added to the size
     * @return adjusted measure spec
     */
    static int adjust(int measureSpec, int delta) {
        return MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(measureSpec + delta), MeasureSpec.getMode(measureSpec));
    }

    /**
     * Resets all sizing state so each onMeasure starts from arrays sized for the current child
     * count.
     */
    private void invalidateValues() {
        needScroll = false;
        originalMeasurementsHeight = null;
        originalMeasurementsWidth = null;
        calculateMeasurementsWidth = null;
        rowCount = Integer.MIN_VALUE;
    }

    /**
     * Column count is the child count capped at maxColumnCount, and rows round up. Example: 7
     * children with a maximum of 3 give 3 columns and 7 / 3 = 2 rows plus 1 for the remainder, so
     * 3 rows. With no children it falls back to a 1 by 1 grid, which also keeps columnCount
     * nonzero where it is used as a divisor.
     */
    private void calculateColumnAndRowCount() {
        final int childCount = getChildCount();
        columnCount = childCount < maxColumnCount ? childCount : maxColumnCount;
        if(columnCount != 0){
            int remain = childCount % columnCount;
            rowCount = childCount / columnCount;
            if(remain > 0){
                rowCount ++;
            }
        }else{
            columnCount = 1;
            rowCount = 1;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Order matters: counts before arrays, fitted widths before the second pass reads them,
        // and heights only after that pass.
        invalidateValues();

        calculateColumnAndRowCount();
        if(!hasCenter){
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int width = displaymetrics.widthPixels;
            // Example: a 1080-pixel wide display gives an AT_MOST limit of 216 pixels.
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width * 2/10, MeasureSpec.AT_MOST);
        }

        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();

        int widthMeasureSpecAdjusted = adjust(widthMeasureSpec, -horizontalPadding);
        int heightMeasureSpecAdjusted = adjust(heightMeasureSpec, -verticalPadding);

        // First pass: measures children at their requested widths to record each column's natural
        // width.
        measureChildrenWithMargins(widthMeasureSpecAdjusted, heightMeasureSpecAdjusted, true);
        // Given the unadjusted spec, so the fitting range includes the padding.
        int maxWidthMeasure = getMaxWidthMeasure(widthMeasureSpec);

        // Second pass: remeasures each child at its column's fitted width, so wrapped text yields
        // the real row heights.
        measureChildrenWithMargins(widthMeasureSpecAdjusted, heightMeasureSpecAdjusted, false);
        int maxHeightMeasure= calculateMaxRowHeight();

        mWidthMeasure = Math.max(maxWidthMeasure + horizontalPadding, getSuggestedMinimumWidth());
        mHeightMeasure= Math.max(maxHeightMeasure + verticalPadding, getSuggestedMinimumHeight());

        int measuredHeight = 0;

        // Only the visible height is capped; mHeightMeasure keeps the full height, so the
        // remaining rows are reached by scrolling.
        if (hasCenter){
            int max = getMaxHeightView();
            measuredHeight = Math.min(max,mHeightMeasure);
        }else{
            measuredHeight = mHeightMeasure;
        }

        setMeasuredDimension(resolveSize(mWidthMeasure, widthMeasureSpec),
                resolveSize(measuredHeight, heightMeasureSpec));
    }

    /**
     * Stops early if there are fewer rows than maxRowCount. Example: rows of 40 each with
     * maxRowCount 2 give 80.
     */
    private int getMaxHeightView(){
        int height = 0;
        for (int index = 0; index < maxRowCount; index++){
            if (index < originalMeasurementsHeight.length){
                height+=originalMeasurementsHeight[index];
            } else {
                break;
            }
        }
        return height;
    }

    /**
     * Negative when the content is smaller than the view.
     */
    private int getMaxHorizontal() {
        return mWidthMeasure - screenWidth;
    }

    private int getMaxVertical(){
        return mHeightMeasure - screenHeight;
    }

    /**
     * The last two arguments reach getChildMeasureSpec as the child's requested dimension, not as
     * space already used: a layout-params size in the first pass, or the column width in the
     * second, which yields an EXACTLY spec of that width. The spacing values serve as the padding
     * taken from the parent size.
     */
    private void measureChildWithMargins2(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec,
                                          int widthUsed, int heightUsed) {
        final int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getMargin(true) , widthUsed);
        final int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getMargin(false), heightUsed);
        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    private void measureChildrenWithMargins(int widthMeasureSpec, int heightMeasureSpec, boolean horizontal) {
        final int childCount = getChildCount();
        for (int index = 0; index < childCount; index++) {
            final View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                // Grid position comes from the raw child index, so a GONE child still holds its
                // cell.
                final int columnIndex = index % columnCount;
                final int rowIndex = index / columnCount;
                LayoutParams lp = child.getLayoutParams();
                if (horizontal) {
                    measureChildWithMargins2(child, widthMeasureSpec, heightMeasureSpec, lp.width, lp.height);
                    final int childWidthWithMargins = getMeasurementIncludingMargin(child, true);
                    recordMaxColumnWidth(columnIndex, childWidthWithMargins);
                } else {
                    // Requires getMaxWidthMeasure to have filled the fitted widths.
                    int w = calculateMeasurementsWidth[columnIndex];
                    int _widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
                    measureChildWithMargins2(child, _widthMeasureSpec, heightMeasureSpec, w, lp.height);
                    final int childHeightWithMargins = getMeasurementIncludingMargin(child, false);
                    recordMaxRowHeight(rowIndex, childHeightWithMargins);
                }
            }
        }
    }

    final int getMeasurementIncludingMargin(View child, boolean horizontal) {
        if (child.getVisibility() == GONE) {
            return 0;
        }
        return getMeasurement(child, horizontal) + getMargin(horizontal);
    }

    /**
     * The horizontal axis uses rowSpec and the vertical axis uses columnSpec; both start at 0.
     */
    private int getMargin(boolean horizontal) {
        return horizontal ? rowSpec : columnSpec;
    }

    private int getMeasurement(View child, boolean horizontal) {
        return horizontal ? child.getMeasuredWidth() : child.getMeasuredHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ViewUtils handles the event first; the gesture detector's result then decides whether
        // the event is consumed.
        ViewUtils.processInnerScroll(this, event);
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While a scroll or fling runs, the new offset is recorded and applied;
        // computeScrollOffset returns false once it has finished.
        if (overScroller.computeScrollOffset()) {
            scrollPositionX = overScroller.getCurrX();
            scrollPositionY = overScroller.getCurrY();
            scrollTo(scrollPositionX, scrollPositionY);
            return;
        }

        // Once idle, springBack starts a return animation if the offset lies outside 0..max on
        // either axis.
        overScroller.springBack(scrollPositionX, scrollPositionY, 0, getMaxHorizontal(), 0, getMaxVertical());
    }

    /**
     * Calculate position of child views
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // offsetWidth carries the running x across columns; each child is stretched to its row's
        // full height but keeps its measured width.
        int startX;
        int startY = getPaddingTop();
        int endY = startY;
        int offsetWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                int rowIndex = i / columnCount;
                int columnIndex = i % columnCount;
                if (columnIndex == 0){
                    startX = getPaddingLeft();
                    offsetWidth = startX;
                } else {
                    // Example: fitted widths 60, 120, 120 with left padding 8 put the columns at x
                    // 8, 68 and 188.
                    startX = getCalculateColumnWidth()[columnIndex-1] + offsetWidth;
                    offsetWidth = startX;
                }
                endY = startY + getRowHeight()[rowIndex];
                int measuredWidth = child.getMeasuredWidth();
                child.layout(startX, startY, startX + measuredWidth, endY);
                // The row's y advances only after its last column is placed.
                if (columnIndex == columnCount - 1) {
                    startY = endY;
                }
            }
        }
    }

    /**
     * get scrollable vertical range of this view
     */
    @Override
    protected int computeVerticalScrollRange() {
        return mHeightMeasure;
    }

    /**
     * get vertical extent of this view
     */
    @Override
    protected int computeVerticalScrollExtent() {
        return screenHeight;
    }

    /**
     * Corner radius is 6dp converted to pixels.
     */
    public void setCustomBackground(int color){
        GradientDrawable roundedBackground = new GradientDrawable();
        roundedBackground.setColor(color);
        roundedBackground.setCornerRadius(Utils.getPixelsFromDp(getContext(),6));
        ViewUtils.setBackgroundDrawable(this, roundedBackground);
    }

    public void setMaxRowCount(int maxRowCount) {
        this.maxRowCount = maxRowCount;
    }

    public void setHasCenter(boolean hasCenter) {
        this.hasCenter = hasCenter;
    }

    /**
     * An empty list returns before removeAllViews, so existing entries remain. Elements are cast
     * to LegendItem, so any other type throws ClassCastException.
     */
    public void setLegendItems(List legendItems) {
        if (legendItems.isEmpty()) {
            return;
        }
        removeAllViews();
        int selectableBackgroundResId = ViewUtils.getSelectableBackgroundResId(getContext());
        LayoutInflater li = LayoutInflater.from(getContext());
        for (Object o : legendItems) {
            LegendItem legendItem = (LegendItem) o;
            // Inflated with this as parent but not attached, so the entry gets layout params for
            // this group before addView.
            LinearLayout layout = (LinearLayout) li.inflate(R.layout.chart_legend_item, this, false);
            TextView legendValueView = (TextView) layout.findViewById(R.id.legend_value);
            LinearLayout legendColorView = (LinearLayout) layout.findViewById(R.id.legend_color);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setBackgroundResource(selectableBackgroundResId);

            layout.setPadding(paddingDp, paddingDp, paddingDp, paddingDp);

            legendValueView.setTextColor(SnappiiApplication.getAppTheme().getListHeaderColor());
            legendValueView.setText(legendItem.getLable());
            legendValueView.setTypeface(StylingUtils.getTypeFaceOneOf(SnappiiApplication.getAppTheme().getGlobalFont(), "Verdana"));

            legendColorView.setBackgroundColor(legendItem.getColor());
            // Each addView requests a new layout, whose onMeasure recomputes the grid.
            addView(layout);
        }
    }
}
