package com.solrafen.snappii.calendar;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.calendar.CalendarViewHolder.ContentViewHolder;
import com.solrafen.snappii.calendar.CalendarViewHolder.EventGroupList;
import com.solrafen.snappii.calendar.CalendarViewHolder.GroupViewHolder;
import com.solrafen.snappii.calendar.CalendarViewHolder.RowViewHolder;
import com.solrafen.snappii.calendar.CellViewAdapterItem.AdapterItem;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventGroup;
import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.calendar.CellViewAdapterItem.NoEventItem;

import java.util.Calendar;

import org.apache.commons.lang3.StringUtils;

/**
 * The agenda: a header per day of the shown period and the day's events (or a "no events" row) under it
 */
public class CalendarDataAdapter extends RecyclerView.Adapter<RowViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_EVENT = 1;

    private final Context context;
    private final EventGroupList groups = new EventGroupList(31);
    private final int[] colors;
    private CalendarListeners.OnEventClickListener eventClickListener;
    private String noEventsText = "No events";

    public CalendarDataAdapter(Context context) {
        this.context = context;
        this.colors = context.getResources().getIntArray(R$array.calendar_colors);
    }

    public EventGroup getAdapterItemGroup(int position) {
        return groups.getGroup(position);
    }

    /**
     * Position of the header of the day that holds the time, or -1
     */
    public int getGroupPosition(long time) {
        int position = 0;
        Calendar day = CalendarHelper.getCalendar(time);
        for (int i = 0; i < groups.getGroupsCount(); i++) {
            EventGroup group = groups.get(i);
            if (CalendarHelper.isSameDay(group.getStartTime(), day)) {
                return position;
            }
            position += group.itemCount() + 1;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return groups.groupAndChildrenSize();
    }

    @Override
    public int getItemViewType(int position) {
        return groups.getGroupOrItem(position) instanceof EventGroup ? TYPE_GROUP : TYPE_EVENT;
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        AdapterItem item = groups.getGroupOrItem(position);
        if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).getTextView().setText(item.getTitle());
            return;
        }
        ContentViewHolder content = (ContentViewHolder) holder;
        EventItem event = (EventItem) item;
        EventGroup group = groups.getGroup(position);
        content.setGroupStartTime(group.getStartTimeInMillis());
        content.setGroupEndTime(group.getEndTimeInMillis());
        boolean noEvent = event instanceof NoEventItem;
        boolean titleOnly = noEvent || StringUtils.isBlank(event.getDescription());
        content.getTitleAndDescLayout().setVisibility(titleOnly ? View.GONE : View.VISIBLE);
        content.getTextViewTitleOnly().setVisibility(titleOnly ? View.VISIBLE : View.GONE);
        content.getTextViewTitleOnly().setText(noEvent ? noEventsText : event.getTitle());
        content.getTextViewTitle().setText(event.getTitle());
        content.getTextViewDesc().setText(event.getDescription());
        content.getTextViewTime().setText(noEvent ? "" : event.isAllDay() ? "" : DateUtils.formatDateRange(context,
                event.getStartTimeInMillis(), event.getEndTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
        int color = noEvent ? Color.TRANSPARENT : event.isSelected() ? Color.LTGRAY
                : event.getColor() != 0 ? event.getColor() : colors[(int) (Math.abs(event.getId()) % colors.length)];
        content.getBackground().setBackgroundColor(color);
        holder.itemView.setOnClickListener(noEvent || eventClickListener == null ? null : v -> eventClickListener.onEventClick(event));
        holder.itemView.setOnLongClickListener(noEvent || eventClickListener == null ? null : v -> {
            eventClickListener.onEventLongClick(event);
            return true;
        });
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_GROUP) {
            return new GroupViewHolder(inflater.inflate(R$layout.day_item_header, parent, false));
        }
        return new ContentViewHolder(inflater.inflate(R$layout.calendar_item_content, parent, false));
    }

    public void setEventClickListener(CalendarListeners.OnEventClickListener eventClickListener) {
        this.eventClickListener = eventClickListener;
    }

    /**
     * Shows the days from start to end with the adapter's events
     */
    public void setEvents(BaseEventListAdapter events, Calendar start, Calendar end) {
        groups.clear();
        Calendar day = CalendarHelper.setStartOfDay((Calendar) start.clone());
        while (!day.after(end)) {
            EventGroup group = new EventGroup(context, day.getTimeInMillis());
            long dayEnd = CalendarHelper.setEndOfDay((Calendar) day.clone()).getTimeInMillis();
            if (events != null) {
                for (EventItem event : events.getEvents(day.getTimeInMillis(), dayEnd)) {
                    group.appendItem(event);
                }
            }
            groups.addGroup(group);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        notifyDataSetChanged();
    }

    public void setNoEventsText(String noEventsText) {
        this.noEventsText = noEventsText;
    }
}
