package com.solrafen.snappii.ui.view.calendar;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.solrafen.snappii.calendar.AgendaView;
import com.solrafen.snappii.calendar.CalendarDataAdapter;
import com.solrafen.snappii.calendar.CalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import standin.server.StandInServer;
import testsupport.AppStart;
import testsupport.StandIn;

import static com.solrafen.snappii.ui.view.advanced.list.ListScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        AppStart.launch();
    }

    @After
    public void tearDown() {
        AppStart.close();
        server.stop();
    }

    /** The days of the month page that carry event marks. */
    private static List<String> markedDays(CalendarView month) {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < month.getChildCount(); i++) {
            List<String> t = texts(month.getChildAt(i));
            if (month.getChildAt(i) instanceof LinearLayout && t.size() == 2) {
                days.add(t.get(0) + t.get(1));
            }
        }
        return days;
    }

    @Test
    public void calendarShowsRowsOnTheirDates() {
        SCalendarView calendar = openList("tab-calendar", SCalendarView.class, 0);
        CalendarViewPager pager = find(calendar, CalendarViewPager.class);
        MonthPagerAdapter months = (MonthPagerAdapter) pager.getAdapter();
        int may = months.getPosition(new GregorianCalendar(2024, Calendar.MAY, 1));
        pager.setCurrentItem(may);
        AppStart.waitFor("May's rows", () -> calendar.getAdapter().getItemCount() == 2);
        AppStart.idle();
        CalendarView month = find(pager.findViewWithTag(may), CalendarView.class);
        assertEquals(Arrays.asList("2\u2022", "10\u2022"), markedDays(month));

        for (int i = 0; i < month.getChildCount(); i++) {
            if (texts(month.getChildAt(i)).equals(Arrays.asList("10", "\u2022"))) {
                month.getChildAt(i).performClick();
            }
        }
        AppStart.idle();
        // the agenda under the month: the day's header, then its events (bound as the agenda binds its rows)
        AgendaView agenda = find(calendar, AgendaView.class);
        CalendarDataAdapter days = (CalendarDataAdapter) agenda.getAdapter();
        int header = days.getGroupPosition(new GregorianCalendar(2024, Calendar.MAY, 10).getTimeInMillis());
        assertEquals(Arrays.asList("Friday, May 10"), shown(agenda, header));
        assertTrue(shown(agenda, header + 1).contains("Office B"));
        assertEquals(Arrays.asList("Saturday, May 11"), shown(agenda, header + 2));
    }

    private static List<String> shown(AgendaView agenda, int position) {
        RecyclerView.Adapter adapter = agenda.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(agenda, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return texts(holder.itemView);
    }
}
