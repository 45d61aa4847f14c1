package com.solrafen.snappii.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.values.SCalendarValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The date and number forms values are shown in and kept in (data sources, submit), in a zone far from UTC. */
public class DateTimeUtilsTest {
    private TimeZone saved;

    @Before
    public void farFromUtc() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Auckland"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void shownFormsFollowTheValueFormat() {
        SCalendarValue value = new SCalendarValue("d");
        value.setCalendar(new GregorianCalendar(2024, Calendar.MARCH, 10, 13, 5, 9));
        String[][] expected = {{"DATE", "03/10/2024"}, {"TIME", "01:05 PM"}, {"DATETIME", "03/10/2024 01:05 PM"},
                {"FULL_TIME", "03/10/2024 01:05:09 PM"}};
        for (String[] e : expected) {
            value.setFormat(DataType.valueOf(e[0]));
            assertEquals(e[1], value.getTextValue());
        }
        value.setEmpty(true);
        assertEquals("", value.toString());
    }

    @Test
    public void keptFormsAreUtcForDatetimesOnly() throws ParseException {
        Date local = new GregorianCalendar(2024, Calendar.MARCH, 10, 9, 30).getTime();
        assertEquals("2024-03-10", DateTimeUtils.formatLocalDateTimeToUTC(DataType.DATE, local));
        assertEquals("09:30:00", DateTimeUtils.formatLocalDateTimeToUTC(DataType.TIME, local));
        assertEquals("2024-03-09 20:30:00", DateTimeUtils.formatLocalDateTimeToUTC(DataType.DATETIME, local));
        assertEquals("2024-03-09 20:30:00", DateTimeUtils.formatLocalDateTimeToUTC("datetime", "03/10/2024 09:30 AM"));
        assertEquals("soon", DateTimeUtils.formatLocalDateTimeToUTC("date", "soon"));

        assertEquals(local, DateTimeUtils.parseUTCStringDate("2024-03-09 20:30:00", "datetime"));
        assertEquals(local, DateTimeUtils.parseUTCStringDate("2024-03-09T20:30:00Z", "datetime"));
        assertEquals(local, DateTimeUtils.parseUTCStringDate("3/9/2024 8:30:0 PM", "datetime"));
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 10).getTime(), DateTimeUtils.parseUTCStringDate("2024-03-10", "date"));
        try {
            DateTimeUtils.parseUTCStringDate("10.03.2024", "date");
            fail();
        } catch (ParseException expectedFailure) {
            // no date of any kept form
        }
    }

    @Test
    public void enteredFormsAreReadStrictly() {
        assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 29).getTime(), DateTimeUtils.localStringToDate("02/29/2024", "date"));
        assertNull(DateTimeUtils.localStringToDate("02/30/2024", "date"));
        assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 26, 21, 15).getTime(),
                DateTimeUtils.localStringToDate("02/26/2024 09:15 PM", "date"));
        assertNull(DateTimeUtils.parseLocalDateTime("date", "tomorrow"));
    }

    @Test
    public void currencyIsShownGroupedAndKeptPlain() {
        assertEquals("1250.5", Utils.getBigDecimalFromCurrency("$1,250.5"));
        assertEquals("1,250.50", Utils.convertBigDecimalToCurrency("1250.5"));
        assertEquals("", Utils.convertBigDecimalToCurrency("n/a"));
    }
}
