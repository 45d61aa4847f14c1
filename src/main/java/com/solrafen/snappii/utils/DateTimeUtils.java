package com.solrafen.snappii.utils;

import com.solrafen.snappii.config.controls.DataType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates as the user sees them (local time) and as data sources keep them.
 * Shown: date "MM/dd/yyyy", time "hh:mm a", datetime "MM/dd/yyyy hh:mm a", fulltime
 * "MM/dd/yyyy hh:mm:ss a". Kept (data-source fields, server): date "yyyy-MM-dd", time "HH:mm:ss"
 * (both as entered, no time zone), datetime and fulltime "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class DateTimeUtils {
    private static final String[] UTC_FALLBACKS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm", "M/d/yyyy h:m:s a", "yyyy-MM-dd"};

    public static DataType convertDataFieldTypeToDateType(String fieldType) {
        return DataType.resolveType(fieldType);
    }

    public static String convertDateToLocalString(Date date, DataType type) {
        if (date == null) {
            return "";
        }
        return localFormat(type).format(date);
    }

    public static String convertDateToLocalString(Date date, String fieldType) {
        return convertDateToLocalString(date, convertDataFieldTypeToDateType(fieldType));
    }

    public static String formatLocalDateTimeToUTC(DataType type, Date date) {
        if (date == null) {
            return "";
        }
        return utcFormat(type).format(date);
    }

    /**
     * A value as the user entered it (local form) in the kept form; text that isn't a date of
     * the type stays as it is.
     */
    public static String formatLocalDateTimeToUTC(String fieldType, String localValue) {
        Date date = localStringToDate(localValue, fieldType);
        return date == null ? localValue : formatLocalDateTimeToUTC(convertDataFieldTypeToDateType(fieldType), date);
    }

    public static boolean isDateDataField(String fieldType) {
        return "date".equals(fieldType) || "time".equals(fieldType) || "datetime".equals(fieldType) || "fulltime".equals(fieldType);
    }

    /**
     * @return the date of a value in its local form (or, failing that, another local form), or
     * null
     */
    public static Date localStringToDate(String value, String fieldType) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        DataType type = convertDataFieldTypeToDateType(fieldType);
        Date date = parse(localFormat(type), value.trim());
        if (date == null) {
            for (DataType other : new DataType[]{DataType.FULL_TIME, DataType.DATETIME, DataType.DATE, DataType.TIME}) {
                date = parse(localFormat(other), value.trim());
                if (date != null) {
                    break;
                }
            }
        }
        return date;
    }

    /**
     * A condition's date, given in the local or the kept form.
     *
     * @return null when the value is no date
     */
    public static Calendar parseLocalDateTime(String fieldType, String value) {
        Date date = localStringToDate(value, fieldType);
        if (date == null) {
            try {
                date = parseUTCStringDate(value, fieldType);
            } catch (ParseException e) {
                return null;
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * The date of a kept value (see the class comment; ISO and the server's "M/d/yyyy h:m:s a"
     * GMT are read too).
     */
    public static Date parseUTCStringDate(String value, String fieldType) throws ParseException {
        if (value == null || value.trim().isEmpty()) {
            throw new ParseException("Empty date", 0);
        }
        String text = value.trim();
        Date date = parse(utcFormat(convertDataFieldTypeToDateType(fieldType)), text);
        for (int i = 0; date == null && i < UTC_FALLBACKS.length; i++) {
            SimpleDateFormat format = new SimpleDateFormat(UTC_FALLBACKS[i], Locale.US);
            if (UTC_FALLBACKS[i].contains("H") || UTC_FALLBACKS[i].contains("h")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            date = parse(format, text);
        }
        if (date == null) {
            throw new ParseException("Unparseable date: " + value, 0);
        }
        return date;
    }

    private static SimpleDateFormat localFormat(DataType type) {
        String pattern;
        if (type == DataType.TIME) {
            pattern = "hh:mm a";
        } else if (type == DataType.DATETIME) {
            pattern = "MM/dd/yyyy hh:mm a";
        } else if (type == DataType.FULL_TIME) {
            pattern = "MM/dd/yyyy hh:mm:ss a";
        } else {
            pattern = "MM/dd/yyyy";
        }
        return new SimpleDateFormat(pattern, Locale.US);
    }

    private static SimpleDateFormat utcFormat(DataType type) {
        if (type == DataType.TIME) {
            return new SimpleDateFormat("HH:mm:ss", Locale.US);
        }
        if (type == DataType.DATETIME || type == DataType.FULL_TIME) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    private static Date parse(SimpleDateFormat format, String text) {
        format.setLenient(false);
        java.text.ParsePosition position = new java.text.ParsePosition(0);
        Date date = format.parse(text, position);
        return date != null && position.getIndex() == text.length() ? date : null;
    }
}
