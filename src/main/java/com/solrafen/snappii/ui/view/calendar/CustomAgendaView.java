/*
 * An agenda list that reports which day the user has scrolled to, taking the day from the item
 * group at the leading edge of the scroll. Scrolls caused by setSelectedDay are flagged external
 * and produce no report until the list goes idle. Reports are posted to a handler so only the
 * latest pending one is delivered.
 */
package com.solrafen.snappii.ui.view.calendar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.solrafen.snappii.calendar.AgendaView;
import com.solrafen.snappii.calendar.CalendarDataAdapter;

import java.util.Calendar;

public class CustomAgendaView extends AgendaView {

    private boolean isExternalScroll = false;
    /**
     * Bound to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();
    private OnDayChangeListener listener = null;

    public CustomAgendaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolling up reads the first visible item and scrolling down reads the last visible one; the
     * group containing that item supplies the start time, and direction true means forward. Any
     * pending report is dropped before the new one is posted.
     */
    private void dispatchOnDayChanged(int dy) {
        int firstVisiblePosition;
        boolean direction;
        if (dy < 0) {
            // scroll up
            direction = false;
            firstVisiblePosition = getLinearLayoutManager().findFirstVisibleItemPosition();
        } else {
            // scroll down
            direction = true;
            firstVisiblePosition = getLinearLayoutManager().findLastVisibleItemPosition();
        }
        Calendar calendar = ((CalendarDataAdapter) mAdapter).getAdapterItemGroup(firstVisiblePosition).getStartTime();
        final boolean tmpDirection = direction;

        handler.removeCallbacksAndMessages(null);
        handler.post(() -> {
            if (listener != null) {
                listener.onSelectedDayChange(calendar, tmpDirection);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // The external flag clears only once scrolling settles, so the scroll events of a
        // programmatic jump are not reported.
        if (isExternalScroll && state == SCROLL_STATE_IDLE)
            isExternalScroll = false;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        // Zero vertical movement is ignored entirely, including the base class handling.
        if (dy == 0)
            return;
        super.onScrolled(dx, dy);
        if (!isExternalScroll)
            dispatchOnDayChanged(dy);
    }

    public void setListener(OnDayChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelectedDay(long time) {
        // The flag is set before delegating, so the scroll the base class starts is already marked
        // external.
        isExternalScroll = true;
        super.setSelectedDay(time);
    }

    public interface OnDayChangeListener {
        void onSelectedDayChange(Calendar start, boolean scrolledGoingForward);
    }
}
