/*
 * Converts data source rows into calendar event items, using the field ids that a calendar button
 * names for title, description, start and end. It also builds the start and end filter conditions
 * for date-range queries. Static helpers match events back to rows by comparing the event id with
 * the row's primary key. The public static DATA_FIELD_TYPE is shared by all instances and
 * rewritten by every constructor, so the most recently built transformer decides how times are
 * parsed and how filter fields are typed.
 */
package com.solrafen.snappii.ui.view.calendar;

import com.solrafen.snappii.calendar.CellViewAdapterItem.EventItem;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.CalendarButton;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.FramedCaledarButton;
import com.solrafen.snappii.database.DataField;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.ui.view.advanced.list.presenter.DataSourceDataProvider;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.values.SValue;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class EventItemTransformer {

    /**
     * Either "date" or "datetime"; read by transform and by both WhereItem builders.
     */
    public static String DATA_FIELD_TYPE = "datetime";

    private final String titleField;
    private final String descField;
    private final String startTimeField;
    private final String endTimeField;

    public EventItemTransformer(CalendarButton calendarButton) {
        titleField = calendarButton.getEventTitleFieldId();
        descField = calendarButton.getEventDescFieldId();
        startTimeField = calendarButton.getEventStartFieldId();
        endTimeField = calendarButton.getEventEndFieldId();
        // FramedCaledarButton instances select "date"; every other button selects "datetime".
        if (calendarButton instanceof FramedCaledarButton) {
            DATA_FIELD_TYPE = "date";
        } else {
            DATA_FIELD_TYPE = "datetime";
        }
    }

    /**
     * Linear scan in provider order that returns the first row with a matching key, or null.
     */
    public static DatasourceItem findItem(EventItem item, DataSourceDataProvider dataProvider){
        for (DatasourceItem datasourceItem : dataProvider.getItems()) {
            if (EventItemTransformer.isSameKey(datasourceItem, item)) {
                return datasourceItem;
            }
        }
        return null;
    }

    /**
     * The same scan, returning the index, or -1 when no row matches.
     */
    public static int findPosition(EventItem item, DataSourceDataProvider dataProvider){
        List<DatasourceItem> items = dataProvider.getItems();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            if (EventItemTransformer.isSameKey(items.get(i), item)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Constructing a transformer here also sets DATA_FIELD_TYPE for this button before it is
     * copied into the field. The condition is start field >= the given time, joined with AND.
     */
    public static WhereItem getStartWhereItem(CalendarButton button, Calendar calendar) {
        EventItemTransformer transformer = new EventItemTransformer(button);
        DataField startDataField = new DataField();
        startDataField.setId(transformer.startTimeField);
        startDataField.setName(transformer.startTimeField);
        startDataField.setFieldType(EventItemTransformer.DATA_FIELD_TYPE);
        // The value is always formatted as a UTC date-time, whatever the field type.
        String value = DateTimeUtils.formatLocalDateTimeToUTC(DataType.DATETIME, calendar.getTime());
        return new WhereItem(startDataField, AdvancedSearchCondition.GREATER_OR_EQUAL, value, "AND");
    }

    /**
     * The matching condition on the end field: end <= the given time, joined with AND.
     */
    public static WhereItem getStopWhereItem(CalendarButton button, Calendar calendar) {
        EventItemTransformer transformer = new EventItemTransformer(button);
        DataField endDataField = new DataField();
        endDataField.setId(transformer.endTimeField);
        endDataField.setName(transformer.endTimeField);
        endDataField.setFieldType(EventItemTransformer.DATA_FIELD_TYPE);
        String value = DateTimeUtils.formatLocalDateTimeToUTC(DataType.DATETIME, calendar.getTime());
        return new WhereItem(endDataField, AdvancedSearchCondition.LESS_OR_EQUAL, value, "AND");
    }

    /**
     * False if either side is null. Otherwise the event id's decimal string must equal the primary
     * key exactly, so a key "007" does not match id 7.
     */
    public static boolean isSameKey(DatasourceItem datasourceItem, EventItem eventItem){
        return datasourceItem != null && eventItem != null && Long.toString(eventItem.getId()).equals(datasourceItem.getPrimaryKey());
    }

    /**
     * Returns null when the primary key is blank or either time string is blank. Without a
     * description field the description is empty. The key must parse as an int, otherwise parseInt
     * throws NumberFormatException.
     */
    public EventItem transform(DatasourceItem datasourceItem) {
        String primaryKey = datasourceItem.getPrimaryKey();
        if (StringUtils.isNotBlank(primaryKey)) {
            Map<String, SValue> values = datasourceItem.getValues();
            String title = values.get(titleField).getTextValue();
            String desc = descField != null ?  values.get(descField).getTextValue() : "";
            String startTime = values.get(startTimeField).getTextValue();
            String endTime = values.get(endTimeField).getTextValue();
            if (StringUtils.isNotBlank(startTime) && StringUtils.isNotBlank(endTime)) {
                long from = DateTimeUtils.localStringToDate(startTime, DATA_FIELD_TYPE).getTime();
                long to = DateTimeUtils.localStringToDate(endTime, DATA_FIELD_TYPE).getTime();
                EventItem item = new EventItem(title, desc, from, to);
                item.setId(Integer.parseInt(primaryKey));
                return item;
            }
        }
        return null;
    }
}
