/*
 * Builds month pages for the calendar pager, each with a formatted month title and a calendar view
 * that the base adapter sets up for its position. In single-selection mode it remembers one
 * selected day and reapplies it whenever a page is created. In multi-selection mode each page
 * instead shows a clear button that fires the clear event.
 */
package com.solrafen.snappii.ui.view.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.snappii_corp.report_document_capture_information_around_me.R;
import com.solrafen.snappii.calendar.CalendarEvents;
import com.solrafen.snappii.calendar.CalendarListeners;
import com.solrafen.snappii.calendar.CalendarView;
import com.solrafen.snappii.calendar.MonthLayoutManager;
import com.solrafen.snappii.calendar.MonthPagerAdapterBase;

import java.text.DateFormat;
import java.util.Calendar;

class MonthPagerAdapter extends MonthPagerAdapterBase {
    /**
     * Holds the view of the most recently instantiated page, which need not be the visible one,
     * since ViewPager also creates neighbouring pages.
     */
    private CalendarView calendarView = null;
    private Calendar selectedCalendar = null;
    private final CalendarEvents.OnClearButtonClickEvent clearButtonEvt;
    private DateFormat format;

    public MonthPagerAdapter(Calendar calendar, DateFormat format) {
        super(calendar);
        clearButtonEvt = new CalendarEvents.OnClearButtonClickEvent();
        this.format = format;
    }

    public Calendar getSelectedCalendar() {
        return selectedCalendar;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated without attaching, then added to the container once it is filled in.
        ViewGroup v = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.month_calendar_page, container, false);
        calendarView = v.findViewById(R.id.calendar_view);

        Calendar viewCalendar = setupCalendar(calendarView, position);

        TextView textView = v.findViewById(R.id.title);
        textView.setText(format.format(viewCalendar.getTime()));

        container.addView(v);

        if (!isMultiSelection()) {
            if (selectedCalendar != null) {
                // Reapplies the remembered day to the month layout for that day, if one exists, so
                // a page created after the selection still shows it.
                MonthLayoutManager layoutManager = getMonthLayoutManager(selectedCalendar);
                if (layoutManager != null) {
                    layoutManager.setSelectedDay(selectedCalendar);
                }
            }


            // The boxed position is the tag CalendarViewPager searches for to measure the current
            // page; multi-selection pages get no tag, so that search falls back to the first
            // child.
            v.setTag(Integer.valueOf(position));
        } else {
            Button clearBtn = v.findViewById(R.id.clear_button);
            if (isMultiSelection()) {
                clearBtn.setVisibility(Button.VISIBLE);
            }

            clearBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clearButtonEvt.doEvent();

                }
            });
        }

        return v;
    }

    public void setClearButtonEvt(CalendarListeners.OnClearButtonClickListener l) {
        clearButtonEvt.setOnItemClickEvent(l);
    }

    /**
     * Ignored in multi-selection mode. Otherwise the day is kept even when no month layout exists
     * for it yet, and the base selection is applied only when one does.
     */
    public void setSelectedCalendar(Calendar selectedCalendar) {
        if (isMultiSelection())
            return;

        this.selectedCalendar = selectedCalendar;
        if (getMonthLayoutManager(selectedCalendar) != null) {
            super.setSelectedDay(selectedCalendar);
        }
    }
}
