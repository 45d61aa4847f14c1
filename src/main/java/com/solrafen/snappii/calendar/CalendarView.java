package com.solrafen.snappii.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month: a row of weekday names and six weeks of days, each day with a mark per event
 */
public class CalendarView extends RecyclerView {

    private static final int WEEKDAYS = 7;
    private static final int DAYS = 42;
    private static final int SELECTED_COLOR = 0xFFBBDEFB;
    private static final int TODAY_COLOR = 0xFFFFF9C4;

    private Calendar month = CalendarHelper.getStartOfMonth(Calendar.getInstance());
    private BaseEventListAdapter eventAdapter;
    private boolean multiSelection;
    private CalendarListeners.OnDayClickListener dayClickListener;
    private final List<Calendar> selectedDays = new ArrayList<>();

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new MonthLayoutManager(this));
        setNestedScrollingEnabled(false);
        setAdapter(new DaysAdapter());
    }

    public void clearSelection() {
        selectedDays.clear();
        refresh();
    }

    /**
     * The day shown at a grid position after the weekday names
     */
    public Calendar getDay(int dayIndex) {
        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DAY_OF_MONTH, -((month.get(Calendar.DAY_OF_WEEK) - month.getFirstDayOfWeek() + WEEKDAYS) % WEEKDAYS));
        day.add(Calendar.DAY_OF_MONTH, dayIndex);
        return day;
    }

    public Calendar getMonth() {
        return month;
    }

    public List<Calendar> getSelectedDays() {
        return selectedDays;
    }

    private boolean isSelected(Calendar day) {
        for (Calendar selected : selectedDays) {
            if (CalendarHelper.isSameDay(selected, day)) {
                return true;
            }
        }
        return false;
    }

    public void refresh() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Selects the day; with multiple selection a selected day is unselected
     */
    public void setSelectedDay(Calendar day) {
        if (!multiSelection) {
            selectedDays.clear();
            if (day != null) {
                selectedDays.add((Calendar) day.clone());
            }
        } else if (day != null) {
            boolean removed = false;
            for (int i = selectedDays.size() - 1; i >= 0; i--) {
                if (CalendarHelper.isSameDay(selectedDays.get(i), day)) {
                    selectedDays.remove(i);
                    removed = true;
                }
            }
            if (!removed) {
                selectedDays.add((Calendar) day.clone());
            }
        }
        refresh();
    }

    public void setup(Calendar month, BaseEventListAdapter eventAdapter, boolean multiSelection,
                      CalendarListeners.OnDayClickListener dayClickListener) {
        this.month = CalendarHelper.getStartOfMonth(month);
        this.eventAdapter = eventAdapter;
        this.multiSelection = multiSelection;
        this.dayClickListener = dayClickListener;
        refresh();
    }

    private class DaysAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return WEEKDAYS + DAYS;
        }

        @Override
        public int getItemViewType(int position) {
            return position < WEEKDAYS ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position < WEEKDAYS) {
                int weekday = (month.getFirstDayOfWeek() - 1 + position) % WEEKDAYS + 1;
                TextView title = holder.itemView.findViewById(R$id.text_view_title);
                title.setText(new DateFormatSymbols().getShortWeekdays()[weekday]);
                return;
            }
            Calendar day = getDay(position - WEEKDAYS);
            LinearLayout cell = (LinearLayout) holder.itemView;
            TextView number = (TextView) cell.getChildAt(0);
            TextView marks = (TextView) cell.getChildAt(1);
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            number.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
            number.setTextColor(inMonth ? Color.BLACK : Color.GRAY);
            number.setTypeface(null, CalendarHelper.isSameDay(day, Calendar.getInstance()) ? Typeface.BOLD : Typeface.NORMAL);
            int count = 0;
            if (eventAdapter != null) {
                long start = CalendarHelper.setStartOfDay((Calendar) day.clone()).getTimeInMillis();
                count = eventAdapter.getEvents(start, CalendarHelper.setEndOfDay((Calendar) day.clone()).getTimeInMillis()).size();
            }
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < Math.min(count, 3); i++) {
                dots.append('\u2022');
            }
            marks.setText(dots);
            cell.setBackgroundColor(isSelected(day) ? SELECTED_COLOR
                    : CalendarHelper.isSameDay(day, Calendar.getInstance()) ? TODAY_COLOR : Color.TRANSPARENT);
            cell.setOnClickListener(v -> {
                if (dayClickListener != null) {
                    dayClickListener.onDayClick(day);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R$layout.calendar_item_header, parent, false);
            } else {
                LinearLayout cell = new LinearLayout(parent.getContext());
                cell.setOrientation(LinearLayout.VERTICAL);
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                int padding = (int) (4 * parent.getResources().getDisplayMetrics().density);
                cell.setPadding(0, padding, 0, padding);
                TextView number = new TextView(parent.getContext());
                number.setGravity(Gravity.CENTER);
                TextView marks = new TextView(parent.getContext());
                marks.setGravity(Gravity.CENTER);
                marks.setTextColor(parent.getResources().getIntArray(R$array.calendar_colors)[0]);
                cell.addView(number);
                cell.addView(marks);
                view = cell;
            }
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(view) {
            };
        }
    }
}
