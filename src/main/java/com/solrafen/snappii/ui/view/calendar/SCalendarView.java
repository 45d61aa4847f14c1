package com.solrafen.snappii.ui.view.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.calendar.CalendarDataAdapter;
import com.solrafen.snappii.calendar.CalendarHelper;
import com.solrafen.snappii.calendar.CalendarListeners;
import com.solrafen.snappii.calendar.CalendarListeners$OnActionSelectListener;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.calendar.SelectActionDialog;
import com.solrafen.snappii.calendar.WeekView;
import com.solrafen.snappii.calendar.WeekViewLoader;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CalendarPresenter;
import com.solrafen.snappii.ui.view.advanced.list.presenter.CheckableDataProvider;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.snappii.ui.view.advanced.list.view.CellViewAdapter;
import com.solrafen.snappii.ui.view.advanced.list.view.IAdvancedListSubView;
import com.solrafen.snappii.ui.view.advanced.list.view.SBaseListView;
import com.solrafen.snappii.ui.view.styled.SystemButton;
import com.solrafen.snappii.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The rows of a data source as events: a month with its agenda, or days by the hour (week, day)
 */
public class SCalendarView extends SBaseListView implements WeekViewLoader, CalendarListeners.OnEventClickListener {

    private static final long WEEK_MILLIS = 7 * CalendarHelper.DAY_MILLIS;
    private static final int MODE_MONTH = 0;
    private static final int MODE_WEEK = 1;
    private static final int MODE_DAY = 2;

    private CalendarSubView subView;
    private CalendarViewPager monthPager;
    private MonthPagerAdapter monthAdapter;
    private CustomAgendaView agendaView;
    private CalendarDataAdapter agendaAdapter;
    private WeekView weekView;
    private DataSourceEventListAdapter eventAdapter;
    private DataSourceDataProvider dataProvider;
    private Calendar shownMonth = CalendarHelper.getStartOfMonth(Calendar.getInstance());
    private int mode = MODE_MONTH;

    public SCalendarView(Context context) {
        super(context);
    }

    private CalendarPresenter getCalendarPresenter() {
        return getPresenter() instanceof CalendarPresenter ? (CalendarPresenter) getPresenter() : null;
    }

    @Override
    protected IAdvancedListSubView getSubView() {
        return subView;
    }

    protected boolean hasModeSwitch() {
        return true;
    }

    @Override
    protected void inflateSubView(LayoutInflater inflater, ViewGroup viewGroup) {
        subView = new CalendarSubView(getContext());
        Context context = getContext();
        if (hasModeSwitch()) {
            LinearLayout modeBar = new LinearLayout(context);
            addModeButton(modeBar, Utils.getLocalString("calendarMonthButton", "Month"), MODE_MONTH);
            addModeButton(modeBar, Utils.getLocalString("calendarWeekButton", "Week"), MODE_WEEK);
            addModeButton(modeBar, Utils.getLocalString("calendarDayButton", "Day"), MODE_DAY);
            subView.addView(modeBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        monthAdapter = new MonthPagerAdapter(Calendar.getInstance(), new SimpleDateFormat("LLLL yyyy", Locale.getDefault()));
        monthAdapter.setOnDayClickListener(day -> {
            monthAdapter.setSelectedCalendar(day);
            agendaView.setSelectedDay(day.getTimeInMillis());
        });
        monthPager = new CalendarViewPager(context, null);
        monthPager.setId(View.generateViewId());
        monthPager.setAdapter(monthAdapter);
        monthPager.setMonthChangeListener(monthOffset -> {
            shownMonth = monthAdapter.getMonth(monthPager.getCurrentItem());
            updatePeriod();
        });
        subView.addView(monthPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        agendaAdapter = new CalendarDataAdapter(context);
        agendaAdapter.setNoEventsText(Utils.getLocalString("calendarNoEvents", "No events"));
        agendaAdapter.setEventClickListener(this);
        agendaView = new CustomAgendaView(context, null);
        agendaView.setAdapter(agendaAdapter);
        agendaView.setListener((start, scrolledGoingForward) -> {
            monthAdapter.setSelectedCalendar(start);
            int position = monthAdapter.getPosition(start);
            if (position != monthPager.getCurrentItem()) {
                monthPager.setCurrentItem(position);
            }
        });
        subView.addView(agendaView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        weekView = new WeekView(context);
        weekView.setWeekViewLoader(this);
        weekView.setOnEventClickListener((event, rect) -> onEventClick(event));
        weekView.setEventLongPressListener((event, rect) -> onEventLongClick(event));
        weekView.setScrollListener((newFirstVisibleDay, oldFirstVisibleDay) -> updatePeriod());
        subView.addView(weekView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        String viewMode = getAdvancedControl().getViewMode() == null ? "" : getAdvancedControl().getViewMode().toLowerCase(Locale.US);
        setMode(!hasModeSwitch() ? MODE_MONTH : viewMode.contains("week") ? MODE_WEEK : viewMode.contains("day") ? MODE_DAY : MODE_MONTH);
        viewGroup.addView(subView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void addModeButton(LinearLayout modeBar, String title, int buttonMode) {
        SystemButton button = new SystemButton(getContext());
        button.setText(title);
        button.setOnClickListener(v -> setMode(buttonMode));
        modeBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    @Override
    public void initAdapter(CheckableDataProvider dataProvider, CellViewAdapter.EditPermissions editPermissions) {
        super.initAdapter(dataProvider, editPermissions);
        this.dataProvider = (DataSourceDataProvider) dataProvider;
        eventAdapter = new DataSourceEventListAdapter(this.dataProvider, new EventItemTransformer((CalendarButton) getAdvancedControl()));
        monthAdapter.setEventAdapter(eventAdapter);
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        showEvents();
    }

    @Override
    public void onEventClick(EventItem event) {
        int position = EventItemTransformer.findPosition(event, dataProvider);
        if (position >= 0) {
            getPresenter().onItemClick(position);
        }
    }

    @Override
    public void onEventLongClick(EventItem event) {
        int position = EventItemTransformer.findPosition(event, dataProvider);
        if (position < 0 || !(isShowUpdate() || isShowDelete())) {
            return;
        }
        SelectActionDialog dialog = new SelectActionDialog.Builder(getContext())
                .setEditText(Utils.getLocalString("editButton", "Edit"))
                .setDeleteText(Utils.getLocalString("deleteButton", "Delete"))
                .setEditAvailable(isShowUpdate())
                .setDeleteAvailable(isShowDelete())
                .create();
        dialog.addSelectActionEvent(new CalendarListeners$OnActionSelectListener() {
            @Override
            public void onDeleteSelected() {
                getPresenter().deleteItem(position);
            }

            @Override
            public void onEditSelected() {
                getPresenter().editItem(position);
            }
        });
        dialog.show();
    }

    @Override
    public List onLoad(int periodIndex) {
        return eventAdapter == null ? null : eventAdapter.getEvents(periodIndex * WEEK_MILLIS, (periodIndex + 1) * WEEK_MILLIS - 1);
    }

    @Override
    public void refresh() {
        if (!updatePeriod()) {
            super.refresh();
        }
    }

    private void setMode(int mode) {
        this.mode = mode;
        boolean month = mode == MODE_MONTH;
        monthPager.setVisibility(month ? View.VISIBLE : View.GONE);
        agendaView.setVisibility(month ? View.VISIBLE : View.GONE);
        weekView.setVisibility(month ? View.GONE : View.VISIBLE);
        if (!month) {
            weekView.setNumberOfVisibleDays(mode == MODE_WEEK ? 7 : 1);
            Calendar first = Calendar.getInstance();
            if (mode == MODE_WEEK) {
                first = CalendarHelper.getStartOfWeek(first, weekView.getFirstDayOfWeek());
            }
            weekView.goToDate(first);
            weekView.goToHour(Math.max(0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 1));
        }
        if (getPresenter() != null) {
            updatePeriod();
        }
    }

    private void showEvents() {
        if (eventAdapter == null) {
            return;
        }
        monthAdapter.refresh();
        agendaAdapter.setEvents(eventAdapter, shownMonth, CalendarHelper.getEndOfMonth(shownMonth));
        weekView.notifyDatasetChanged();
    }

    @Override
    public double toWeekViewPeriodIndex(Calendar calendar) {
        return calendar.getTimeInMillis() / (double) WEEK_MILLIS;
    }

    /**
     * Asks for the events of the shown month or of the weeks around the shown days; true when that loads them
     */
    private boolean updatePeriod() {
        CalendarPresenter presenter = getCalendarPresenter();
        if (presenter == null) {
            return false;
        }
        Calendar start;
        Calendar end;
        if (mode == MODE_MONTH || weekView.getFirstVisibleDay() == null) {
            start = CalendarHelper.getStartOfMonth(shownMonth);
            end = CalendarHelper.getEndOfMonth(shownMonth);
        } else {
            start = CalendarHelper.getStartOfWeek(weekView.getFirstVisibleDay(), weekView.getFirstDayOfWeek());
            start.add(Calendar.DAY_OF_MONTH, -7);
            end = (Calendar) start.clone();
            end.add(Calendar.DAY_OF_MONTH, 28);
        }
        Calendar previous = presenter.getPeriodStart();
        presenter.setPeriod(start, end);
        return previous == null || !previous.equals(presenter.getPeriodStart());
    }

    /**
     * Holds the calendar's views; redraws the events whenever the rows change
     */
    private class CalendarSubView extends LinearLayout implements IAdvancedListSubView {
        private CellViewAdapter adapter;
        private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showEvents();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                showEvents();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                showEvents();
            }
        };

        CalendarSubView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        @Override
        public boolean canExpand() {
            return false;
        }

        @Override
        public CellViewAdapter getCellViewAdapter() {
            return adapter;
        }

        @Override
        public int getFirstVisiblePosition() {
            return 0;
        }

        @Override
        public void init() {
        }

        @Override
        public void scrollToPosition(int position, int offset) {
        }

        @Override
        public void setCellViewAdapter(CellViewAdapter adapter) {
            if (this.adapter != null) {
                ((RecyclerView.Adapter) this.adapter).unregisterAdapterDataObserver(observer);
            }
            this.adapter = adapter;
            if (adapter != null) {
                ((RecyclerView.Adapter) adapter).registerAdapterDataObserver(observer);
            }
        }

        @Override
        public void setEmptyView(View emptyView) {
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void setScrollChangedListener(ScrollChangedListener listener) {
        }
    }
}
