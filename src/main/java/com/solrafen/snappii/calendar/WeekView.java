package com.solrafen.snappii.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Days side by side with their hours from top to bottom and the events drawn in them; scrolls by whole days
 * sideways and by hours up and down. Events come per period from a WeekViewLoader.
 */
public class WeekView extends View {

    public enum Direction {
        NONE, LEFT, RIGHT, VERTICAL
    }

    /*
     * Lookup array that turns each WeekView.Direction ordinal into a fixed case number: NONE 1, LEFT
     * 2, RIGHT 3, VERTICAL 4; any slot left unset stays 0.
     * Sized from values().length at class initialization, so it has one slot for each constant
     * present at runtime.
     */
    // Maps WeekView.Direction ordinals to switch case indices
    static final int[] DIRECTION_CASES = new int[WeekView.Direction.values().length];

    static {
        // Each assignment has its own try; if a named constant is missing at runtime, the
        // NoSuchFieldError is swallowed and only that slot stays 0.
        try {
            DIRECTION_CASES[WeekView.Direction.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            DIRECTION_CASES[WeekView.Direction.LEFT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            DIRECTION_CASES[WeekView.Direction.RIGHT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            DIRECTION_CASES[WeekView.Direction.VERTICAL.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }

    public interface EmptyViewClickListener {
        void onEmptyViewClicked(Calendar time);
    }

    public interface EventClickListener {
        void onEventClick(EventItem event, RectF eventRect);
    }

    public interface EventLongPressListener {
        void onEventLongPress(EventItem event, RectF eventRect);
    }

    public interface ScrollListener {
        void onFirstVisibleDayChanged(Calendar newFirstVisibleDay, Calendar oldFirstVisibleDay);
    }

    private int firstDayOfWeek;
    private int numberOfVisibleDays;
    private int hourHeight;
    private int columnGap;
    private int headerColumnPadding;
    private int headerRowPadding;
    private int eventPadding;
    private int eventMarginVertical;
    private int eventCornerRadius;
    private int overlappingEventGap;
    private int dayNameLength;
    private float xScrollingSpeed;
    private boolean showNowLine;
    private boolean showDistinctPastFutureColor;
    private boolean horizontalFlingEnabled;
    private boolean verticalFlingEnabled;
    private int pastBackgroundColor;
    private int futureBackgroundColor;
    private int todayBackgroundColor;

    private final Paint headerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint todayHeaderTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headerBackgroundPaint = new Paint();
    private final Paint headerColumnBackgroundPaint = new Paint();
    private final Paint dayBackgroundPaint = new Paint();
    private final Paint hourSeparatorPaint = new Paint();
    private final Paint nowLinePaint = new Paint();
    private final Paint eventBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint eventTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private final PointF currentOrigin = new PointF(0, 0);
    private Direction currentScrollDirection = Direction.NONE;
    private final GestureDetector gestureDetector;
    private final OverScroller scroller;
    private float headerColumnWidth;
    private float headerTextHeight;
    private float widthPerDay;

    private WeekViewLoader weekViewLoader;
    private int loadedPeriod = Integer.MIN_VALUE;
    private final List<EventItem> loadedEvents = new ArrayList<>();
    private final List<EventRect> eventRects = new ArrayList<>();
    private Calendar firstVisibleDay;
    private Calendar scrollToDay;
    private double scrollToHour = -1;

    private EventClickListener eventClickListener;
    private EventLongPressListener eventLongPressListener;
    private EmptyViewClickListener emptyViewClickListener;
    private ScrollListener scrollListener;

    public WeekView(Context context) {
        this(context, null);
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R$styleable.WeekView, 0, 0);
        try {
            firstDayOfWeek = a.getInteger(R$styleable.WeekView_firstDayOfWeek, Calendar.getInstance().getFirstDayOfWeek());
            hourHeight = a.getDimensionPixelSize(R$styleable.WeekView_hourHeight, dp(50));
            int textSize = a.getDimensionPixelSize(R$styleable.WeekView_textSize, sp(12));
            headerColumnPadding = a.getDimensionPixelSize(R$styleable.WeekView_headerColumnPadding, dp(8));
            columnGap = a.getDimensionPixelSize(R$styleable.WeekView_columnGap, dp(2));
            int headerColumnTextColor = a.getColor(R$styleable.WeekView_headerColumnTextColor, Color.BLACK);
            numberOfVisibleDays = a.getInteger(R$styleable.WeekView_noOfVisibleDays, 3);
            headerRowPadding = a.getDimensionPixelSize(R$styleable.WeekView_headerRowPadding, dp(8));
            int headerRowBackgroundColor = a.getColor(R$styleable.WeekView_headerRowBackgroundColor, Color.WHITE);
            int dayBackgroundColor = a.getColor(R$styleable.WeekView_dayBackgroundColor, 0xFFF5F5F5);
            futureBackgroundColor = a.getColor(R$styleable.WeekView_futureBackgroundColor, 0xFFF8F8F8);
            pastBackgroundColor = a.getColor(R$styleable.WeekView_pastBackgroundColor, 0xFFEEEEEE);
            int nowLineColor = a.getColor(R$styleable.WeekView_nowLineColor, 0xFF5DADE2);
            int nowLineThickness = a.getDimensionPixelSize(R$styleable.WeekView_nowLineThickness, dp(2));
            int hourSeparatorColor = a.getColor(R$styleable.WeekView_hourSeparatorColor, 0xFFE6E6E6);
            todayBackgroundColor = a.getColor(R$styleable.WeekView_todayBackgroundColor, 0xFFE3F2FD);
            int hourSeparatorHeight = a.getDimensionPixelSize(R$styleable.WeekView_hourSeparatorHeight, dp(1));
            int todayHeaderTextColor = a.getColor(R$styleable.WeekView_todayHeaderTextColor, 0xFF1565C0);
            int eventTextSize = a.getDimensionPixelSize(R$styleable.WeekView_eventTextSize, sp(12));
            int eventTextColor = a.getColor(R$styleable.WeekView_eventTextColor, Color.WHITE);
            eventPadding = a.getDimensionPixelSize(R$styleable.WeekView_eventPadding, dp(4));
            int headerColumnBackgroundColor = a.getColor(R$styleable.WeekView_headerColumnBackground, Color.WHITE);
            dayNameLength = a.getInteger(R$styleable.WeekView_dayNameLength, 1);
            overlappingEventGap = a.getDimensionPixelSize(R$styleable.WeekView_overlappingEventGap, 0);
            eventMarginVertical = a.getDimensionPixelSize(R$styleable.WeekView_eventMarginVertical, 0);
            xScrollingSpeed = a.getFloat(R$styleable.WeekView_xScrollingSpeed, 1f);
            eventCornerRadius = a.getDimensionPixelSize(R$styleable.WeekView_eventCornerRadius, 0);
            showDistinctPastFutureColor = a.getBoolean(R$styleable.WeekView_showDistinctPastFutureColor, false);
            showNowLine = a.getBoolean(R$styleable.WeekView_showNowLine, true);
            horizontalFlingEnabled = a.getBoolean(R$styleable.WeekView_horizontalFlingEnabled, true);
            verticalFlingEnabled = a.getBoolean(R$styleable.WeekView_verticalFlingEnabled, true);

            headerTextPaint.setTextAlign(Paint.Align.RIGHT);
            headerTextPaint.setTextSize(textSize);
            headerTextPaint.setColor(headerColumnTextColor);
            todayHeaderTextPaint.setTextAlign(Paint.Align.CENTER);
            todayHeaderTextPaint.setTextSize(textSize);
            todayHeaderTextPaint.setColor(todayHeaderTextColor);
            headerBackgroundPaint.setColor(headerRowBackgroundColor);
            headerColumnBackgroundPaint.setColor(headerColumnBackgroundColor);
            dayBackgroundPaint.setColor(dayBackgroundColor);
            hourSeparatorPaint.setColor(hourSeparatorColor);
            hourSeparatorPaint.setStrokeWidth(hourSeparatorHeight);
            nowLinePaint.setColor(nowLineColor);
            nowLinePaint.setStrokeWidth(nowLineThickness);
            eventTextPaint.setColor(eventTextColor);
            eventTextPaint.setTextSize(eventTextSize);
        } finally {
            a.recycle();
        }
        Rect rect = new Rect();
        headerTextPaint.getTextBounds("00 PM", 0, "00 PM".length(), rect);
        headerTextHeight = rect.height();
        headerColumnWidth = headerTextPaint.measureText("00 PM") + headerColumnPadding * 2;
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private int sp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float getHeaderHeight() {
        return headerTextHeight + headerRowPadding * 2;
    }

    private float getDayWidthWithGap() {
        return widthPerDay + columnGap;
    }

    private static Calendar today() {
        return CalendarHelper.setStartOfDay(Calendar.getInstance());
    }

    private static int daysBetween(Calendar from, Calendar to) {
        return (int) Math.round((CalendarHelper.setStartOfDay((Calendar) to.clone()).getTimeInMillis()
                - CalendarHelper.setStartOfDay((Calendar) from.clone()).getTimeInMillis()) / (double) CalendarHelper.DAY_MILLIS);
    }

    private void clampVertical() {
        float minY = getHeight() - hourHeight * 24 - getHeaderHeight();
        if (currentOrigin.y < minY) {
            currentOrigin.y = minY;
        }
        if (currentOrigin.y > 0) {
            currentOrigin.y = 0;
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            currentOrigin.x = scroller.getCurrX();
            currentOrigin.y = scroller.getCurrY();
            clampVertical();
            postInvalidateOnAnimation();
        }
    }

    public int getFirstDayOfWeek() {
        return firstDayOfWeek;
    }

    public Calendar getFirstVisibleDay() {
        return firstVisibleDay;
    }

    public int getNumberOfVisibleDays() {
        return numberOfVisibleDays;
    }

    public WeekViewLoader getWeekViewLoader() {
        return weekViewLoader;
    }

    public void goToDate(Calendar date) {
        scroller.forceFinished(true);
        if (getWidth() == 0) {
            scrollToDay = (Calendar) date.clone();
            return;
        }
        currentOrigin.x = -daysBetween(today(), date) * getDayWidthWithGap();
        invalidate();
    }

    public void goToHour(double hour) {
        if (getHeight() == 0) {
            scrollToHour = hour;
            return;
        }
        currentOrigin.y = (float) (-hourHeight * hour);
        clampVertical();
        invalidate();
    }

    private void goToNearestOrigin() {
        double leftDays = currentOrigin.x / getDayWidthWithGap();
        if (currentScrollDirection == Direction.LEFT) {
            leftDays = Math.floor(leftDays);
        } else if (currentScrollDirection == Direction.RIGHT) {
            leftDays = Math.ceil(leftDays);
        } else {
            leftDays = Math.round(leftDays);
        }
        int nearestOrigin = (int) (currentOrigin.x - leftDays * getDayWidthWithGap());
        if (nearestOrigin != 0) {
            scroller.forceFinished(true);
            scroller.startScroll((int) currentOrigin.x, (int) currentOrigin.y, -nearestOrigin, 0, 250);
            postInvalidateOnAnimation();
        }
        currentScrollDirection = Direction.NONE;
    }

    private void loadEvents(Calendar day) {
        if (weekViewLoader == null) {
            return;
        }
        int period = (int) Math.floor(weekViewLoader.toWeekViewPeriodIndex(day));
        if (period == loadedPeriod) {
            return;
        }
        loadedEvents.clear();
        for (int i = period - 1; i <= period + 1; i++) {
            List events = weekViewLoader.onLoad(i);
            if (events != null) {
                for (Object event : events) {
                    if (!loadedEvents.contains(event)) {
                        loadedEvents.add((EventItem) event);
                    }
                }
            }
        }
        loadedPeriod = period;
    }

    /**
     * Forgets the loaded events; they are asked of the loader again
     */
    public void notifyDatasetChanged() {
        loadedPeriod = Integer.MIN_VALUE;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        widthPerDay = (getWidth() - headerColumnWidth - columnGap * (numberOfVisibleDays - 1)) / numberOfVisibleDays;
        if (scrollToDay != null) {
            Calendar day = scrollToDay;
            scrollToDay = null;
            goToDate(day);
        }
        if (scrollToHour >= 0) {
            double hour = scrollToHour;
            scrollToHour = -1;
            goToHour(hour);
        }
        float headerHeight = getHeaderHeight();
        int leftDays = (int) -Math.ceil(currentOrigin.x / getDayWidthWithGap());
        float startPixel = headerColumnWidth + currentOrigin.x + getDayWidthWithGap() * leftDays;

        Calendar oldFirstVisibleDay = firstVisibleDay;
        firstVisibleDay = today();
        firstVisibleDay.add(Calendar.DAY_OF_MONTH, leftDays);
        if (oldFirstVisibleDay == null || !CalendarHelper.isSameDay(oldFirstVisibleDay, firstVisibleDay)) {
            loadEvents(firstVisibleDay);
            if (scrollListener != null) {
                scrollListener.onFirstVisibleDayChanged(firstVisibleDay, oldFirstVisibleDay);
            }
        }

        eventRects.clear();
        canvas.save();
        canvas.clipRect(headerColumnWidth, headerHeight, getWidth(), getHeight());
        Calendar today = today();
        String[] dayNames = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i <= numberOfVisibleDays; i++) {
            Calendar day = (Calendar) firstVisibleDay.clone();
            day.add(Calendar.DAY_OF_MONTH, i);
            float x = startPixel + i * getDayWidthWithGap();
            float top = headerHeight + currentOrigin.y;
            Paint background = dayBackgroundPaint;
            if (CalendarHelper.isSameDay(day, today)) {
                background = new Paint();
                background.setColor(todayBackgroundColor);
            } else if (showDistinctPastFutureColor) {
                background = new Paint();
                background.setColor(day.before(today) ? pastBackgroundColor : futureBackgroundColor);
            }
            canvas.drawRect(x, headerHeight, x + widthPerDay, getHeight(), background);
            for (int hour = 1; hour < 24; hour++) {
                float y = top + hourHeight * hour;
                canvas.drawLine(x, y, x + widthPerDay, y, hourSeparatorPaint);
            }
            drawEvents(canvas, day, x, top);
            if (showNowLine && CalendarHelper.isSameDay(day, today)) {
                Calendar now = Calendar.getInstance();
                float y = top + hourHeight * (now.get(Calendar.HOUR_OF_DAY) + now.get(Calendar.MINUTE) / 60f);
                canvas.drawLine(x, y, x + widthPerDay, y, nowLinePaint);
            }
        }
        canvas.restore();

        // hour labels
        canvas.drawRect(0, headerHeight, headerColumnWidth, getHeight(), headerColumnBackgroundPaint);
        for (int hour = 1; hour < 24; hour++) {
            float y = headerHeight + currentOrigin.y + hourHeight * hour + headerTextHeight / 2;
            if (y > headerHeight) {
                canvas.drawText(String.format("%02d:00", hour), headerColumnWidth - headerColumnPadding, y, headerTextPaint);
            }
        }
        // day names
        canvas.drawRect(0, 0, getWidth(), headerHeight, headerBackgroundPaint);
        canvas.save();
        canvas.clipRect(headerColumnWidth, 0, getWidth(), headerHeight);
        for (int i = 0; i <= numberOfVisibleDays; i++) {
            Calendar day = (Calendar) firstVisibleDay.clone();
            day.add(Calendar.DAY_OF_MONTH, i);
            String name = dayNames[day.get(Calendar.DAY_OF_WEEK)];
            if (dayNameLength > 0 && name.length() > dayNameLength && numberOfVisibleDays > 3) {
                name = name.substring(0, dayNameLength);
            }
            String label = name + " " + (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DAY_OF_MONTH);
            Paint paint = CalendarHelper.isSameDay(day, today) ? todayHeaderTextPaint : headerTextPaint;
            float x = startPixel + i * getDayWidthWithGap() + widthPerDay / 2;
            Paint.Align align = paint.getTextAlign();
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label, x, headerTextHeight + headerRowPadding, paint);
            paint.setTextAlign(align);
        }
        canvas.restore();
    }

    private void drawEvents(Canvas canvas, Calendar day, float left, float top) {
        long dayStart = CalendarHelper.setStartOfDay((Calendar) day.clone()).getTimeInMillis();
        long dayEnd = CalendarHelper.setEndOfDay((Calendar) day.clone()).getTimeInMillis();
        List<EventItem> events = new ArrayList<>();
        for (EventItem event : loadedEvents) {
            if (CalendarHelper.overlaps(event.getStartTimeInMillis(), event.getEndTimeInMillis(), dayStart, dayEnd)) {
                events.add(event);
            }
        }
        // overlapping events share the day's width in columns
        List<Long> columnEnds = new ArrayList<>();
        int[] columns = new int[events.size()];
        Collections.sort(events);
        for (int i = 0; i < events.size(); i++) {
            EventItem event = events.get(i);
            int column = 0;
            while (column < columnEnds.size() && columnEnds.get(column) > event.getStartTimeInMillis()) {
                column++;
            }
            if (column == columnEnds.size()) {
                columnEnds.add(event.getEndTimeInMillis());
            } else {
                columnEnds.set(column, event.getEndTimeInMillis());
            }
            columns[i] = column;
        }
        int[] colors = getResources().getIntArray(R$array.calendar_colors);
        float columnWidth = widthPerDay / Math.max(1, columnEnds.size());
        for (int i = 0; i < events.size(); i++) {
            EventItem event = events.get(i);
            float startMinutes = Math.max(0, (event.getStartTimeInMillis() - dayStart) / 60000f);
            float endMinutes = Math.min(24 * 60, (Math.max(event.getEndTimeInMillis(), event.getStartTimeInMillis() + 1800000) - dayStart) / 60000f);
            RectF rect = new RectF(left + columns[i] * columnWidth,
                    top + hourHeight * startMinutes / 60 + eventMarginVertical,
                    left + (columns[i] + 1) * columnWidth - overlappingEventGap,
                    top + hourHeight * endMinutes / 60 - eventMarginVertical);
            eventBackgroundPaint.setColor(event.getColor() != 0 ? event.getColor() : colors[(int) (Math.abs(event.getId()) % colors.length)]);
            canvas.drawRoundRect(rect, eventCornerRadius, eventCornerRadius, eventBackgroundPaint);
            String title = event.getTitle() == null ? "" : event.getTitle();
            CharSequence text = TextUtils.ellipsize(title, eventTextPaint, Math.max(0, rect.width() - eventPadding * 2), TextUtils.TruncateAt.END);
            canvas.drawText(text, 0, text.length(), rect.left + eventPadding, rect.top + eventPadding - eventTextPaint.ascent(), eventTextPaint);
            eventRects.add(new EventRect(event, rect));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && currentScrollDirection != Direction.NONE) {
            if (currentScrollDirection == Direction.VERTICAL) {
                currentScrollDirection = Direction.NONE;
            } else if (scroller.isFinished()) {
                goToNearestOrigin();
            }
        }
        return handled || super.onTouchEvent(event);
    }

    public void setEmptyViewClickListener(EmptyViewClickListener emptyViewClickListener) {
        this.emptyViewClickListener = emptyViewClickListener;
    }

    public void setEventLongPressListener(EventLongPressListener eventLongPressListener) {
        this.eventLongPressListener = eventLongPressListener;
    }

    public void setNumberOfVisibleDays(int numberOfVisibleDays) {
        Calendar first = firstVisibleDay;
        this.numberOfVisibleDays = numberOfVisibleDays;
        if (first != null) {
            scrollToDay = first;
        }
        invalidate();
    }

    public void setOnEventClickListener(EventClickListener eventClickListener) {
        this.eventClickListener = eventClickListener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setWeekViewLoader(WeekViewLoader weekViewLoader) {
        this.weekViewLoader = weekViewLoader;
        notifyDatasetChanged();
    }

    private EventRect findEvent(MotionEvent e) {
        for (int i = eventRects.size() - 1; i >= 0; i--) {
            if (eventRects.get(i).rect.contains(e.getX(), e.getY())) {
                return eventRects.get(i);
            }
        }
        return null;
    }

    private static class EventRect {
        final EventItem event;
        final RectF rect;

        EventRect(EventItem event, RectF rect) {
            this.event = event;
            this.rect = rect;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            scroller.forceFinished(true);
            switch (DIRECTION_CASES[currentScrollDirection.ordinal()]) {
                case 2:
                case 3:
                    if (horizontalFlingEnabled) {
                        goToNearestOrigin();
                    }
                    break;
                case 4:
                    if (verticalFlingEnabled) {
                        scroller.fling((int) currentOrigin.x, (int) currentOrigin.y, 0, (int) velocityY, Integer.MIN_VALUE,
                                Integer.MAX_VALUE, (int) -(hourHeight * 24 + getHeaderHeight() - getHeight()), 0);
                        postInvalidateOnAnimation();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            EventRect hit = findEvent(e);
            if (hit != null && eventLongPressListener != null) {
                performLongClick();
                eventLongPressListener.onEventLongPress(hit.event, hit.rect);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            switch (DIRECTION_CASES[currentScrollDirection.ordinal()]) {
                case 1:
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        currentScrollDirection = distanceX > 0 ? Direction.LEFT : Direction.RIGHT;
                    } else {
                        currentScrollDirection = Direction.VERTICAL;
                    }
                    break;
                case 2:
                    if (Math.abs(distanceX) > Math.abs(distanceY) && distanceX < -1) {
                        currentScrollDirection = Direction.RIGHT;
                    }
                    break;
                case 3:
                    if (Math.abs(distanceX) > Math.abs(distanceY) && distanceX > 1) {
                        currentScrollDirection = Direction.LEFT;
                    }
                    break;
                default:
                    break;
            }
            switch (DIRECTION_CASES[currentScrollDirection.ordinal()]) {
                case 2:
                case 3:
                    currentOrigin.x -= distanceX * xScrollingSpeed;
                    invalidate();
                    break;
                case 4:
                    currentOrigin.y -= distanceY;
                    clampVertical();
                    invalidate();
                    break;
                default:
                    break;
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            EventRect hit = findEvent(e);
            if (hit != null) {
                if (eventClickListener != null) {
                    eventClickListener.onEventClick(hit.event, hit.rect);
                }
                return true;
            }
            if (emptyViewClickListener != null && e.getX() > headerColumnWidth && e.getY() > getHeaderHeight()) {
                int dayOffset = (int) Math.floor((e.getX() - headerColumnWidth - currentOrigin.x) / getDayWidthWithGap());
                Calendar time = today();
                time.add(Calendar.DAY_OF_MONTH, dayOffset);
                float minutes = (e.getY() - getHeaderHeight() - currentOrigin.y) / hourHeight * 60;
                time.add(Calendar.MINUTE, (int) minutes);
                emptyViewClickListener.onEmptyViewClicked(time);
            }
            return super.onSingleTapConfirmed(e);
        }
    }
}
