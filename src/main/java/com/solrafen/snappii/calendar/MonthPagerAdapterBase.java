package com.solrafen.snappii.calendar;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.Calendar;

/**
 * Pages of months around a first month, which sits in the middle page
 */
public abstract class MonthPagerAdapterBase extends PagerAdapter {

    private static final int MONTH_COUNT = 1201;

    private final Calendar firstMonth;
    private final SparseArray<CalendarView> calendarViews = new SparseArray<>();
    private BaseEventListAdapter eventAdapter;
    private boolean multiSelection;
    private CalendarListeners.OnDayClickListener dayClickListener;

    public MonthPagerAdapterBase(Calendar calendar) {
        this.firstMonth = CalendarHelper.getStartOfMonth(calendar);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        calendarViews.remove(position);
    }

    @Override
    public int getCount() {
        return MONTH_COUNT;
    }

    public Calendar getMonth(int position) {
        Calendar month = (Calendar) firstMonth.clone();
        month.add(Calendar.MONTH, position - MONTH_COUNT / 2);
        return month;
    }

    /**
     * The layout manager of the month's page while that page exists
     */
    public MonthLayoutManager getMonthLayoutManager(Calendar calendar) {
        CalendarView view = calendarViews.get(getPosition(calendar));
        return view != null ? (MonthLayoutManager) view.getLayoutManager() : null;
    }

    public int getPosition(Calendar calendar) {
        return MONTH_COUNT / 2 + (calendar.get(Calendar.YEAR) - firstMonth.get(Calendar.YEAR)) * 12
                + calendar.get(Calendar.MONTH) - firstMonth.get(Calendar.MONTH);
    }

    public boolean isMultiSelection() {
        return multiSelection;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void refresh() {
        for (int i = 0; i < calendarViews.size(); i++) {
            calendarViews.valueAt(i).refresh();
        }
    }

    public void setEventAdapter(BaseEventListAdapter eventAdapter) {
        this.eventAdapter = eventAdapter;
        refresh();
    }

    public void setMultiSelection(boolean multiSelection) {
        this.multiSelection = multiSelection;
    }

    public void setOnDayClickListener(CalendarListeners.OnDayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
    }

    /**
     * Shows the day as selected on every page
     */
    public void setSelectedDay(Calendar day) {
        for (int i = 0; i < calendarViews.size(); i++) {
            calendarViews.valueAt(i).setSelectedDay(day);
        }
    }

    /**
     * Binds a page's calendar view to its month; returns the month
     */
    protected Calendar setupCalendar(CalendarView calendarView, int position) {
        Calendar month = getMonth(position);
        calendarView.setup(month, eventAdapter, multiSelection, dayClickListener);
        calendarViews.put(position, calendarView);
        return month;
    }
}
