package com.solrafen.snappii.calendar;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The agenda list of a calendar, scrolled to a day on request
 */
public class AgendaView extends RecyclerView {

    protected RecyclerView.Adapter mAdapter;
    private final LinearLayoutManager linearLayoutManager;

    public AgendaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linearLayoutManager = new LinearLayoutManager(context);
        setLayoutManager(linearLayoutManager);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(context.getResources().getColor(R$color.colorDivider));
        divider.setSize(0, context.getResources().getDimensionPixelSize(R$dimen.divider_size));
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(divider);
        addItemDecoration(decoration);
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return linearLayoutManager;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        super.setAdapter(adapter);
    }

    /**
     * Scrolls the day that holds the time to the top
     */
    public void setSelectedDay(long time) {
        if (mAdapter instanceof CalendarDataAdapter) {
            int position = ((CalendarDataAdapter) mAdapter).getGroupPosition(time);
            if (position >= 0) {
                linearLayoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }
}
