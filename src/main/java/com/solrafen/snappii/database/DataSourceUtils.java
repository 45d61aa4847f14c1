/*
 * Converts data-source field values between raw strings and typed SValue objects, in both
 * directions. On the read side, fillDataSourceItem puts the reserved snappii_* fields on dedicated
 * item properties and sends every other field through getSValueForField to createSValueForField,
 * which picks a builder by the field's type string. getSValues then turns an item's typed values
 * into one value per form control: compound controls such as location, video, code, document,
 * photo set, boolean and multiple choice are built from several mapped fields, whose types are
 * looked up in the application config. On the write side, getDatasourceValues, the PDF-form and
 * table-selection variants and getValuesForCustomCommand flatten user input into maps from key to
 * string, with dates sent as UTC. The remaining helpers build queries, pick OAuth and sync data
 * sources from the global config, and hash string item ids into ints.
 */
package com.solrafen.snappii.database;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Splitter;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.AdvancedSearchCondition;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FieldId;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.config.WhereItem;
import com.solrafen.snappii.config.controls.AdvancedLabel;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataMapping;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.HasFieldId;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.PdfFormDataMapping;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.TableSelectionDataMapping;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.config.controls.VideoPlayer;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.database.query.UpdateDataQuery;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.LogoutOAuthCommand;
import com.solrafen.snappii.ui.view.PDFForms.FieldType;
import com.solrafen.snappii.ui.view.PDFForms.PdfField;
import com.solrafen.snappii.utils.AggregateFunction;
import com.solrafen.snappii.utils.Aggregates;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.utils.LocationUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SAudioValue;
import com.solrafen.snappii.values.SBooleanValue;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SCodeValue;
import com.solrafen.snappii.values.SDataSetValue;
import com.solrafen.snappii.values.SDocumentValue;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SListValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SNumericValue;
import com.solrafen.snappii.values.SPdfDocumentValue;
import com.solrafen.snappii.values.SPdfFormValue;
import com.solrafen.snappii.values.SPhotoSetValue;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;
import com.solrafen.snappii.values.SVideoValue;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

/**
 * Abstract with only static members, so it serves as a holder of helpers and cannot be
 * instantiated directly.
 */
public abstract class DataSourceUtils {

    public static int ERROR_CUSTOM = -100;

    /**
     * The query has no filter other than the parent item, and it asks for one page of
     * Integer.MAX_VALUE rows from offset 0, so one call fetches every child row linked to the
     * item.
     */
    public static SelectDataQuery composeChildDataSourceSelectQuery(DatasourceItem item, int childDataSourceId) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(childDataSourceId);
        query.setPageSize(Integer.MAX_VALUE);
        query.setStart(0);
        query.setParentDataSourceItem(item);

        return query;
    }

    /**
     * The raw value is either a single photo URL or a JSON array of PhotoItem objects. A blank or
     * null input returns a value on which setData is never called.
     */
    public static SPhotoSetValue createSPhotoSetValueForPhotoSetField(String rawValue) {
        SPhotoSetValue photoSetValue = new SPhotoSetValue();

        if (StringUtils.isNotBlank(rawValue)) {
            List<SPhotoSetValue.PhotoItem> collection;

            if (rawValue.startsWith("htt") || rawValue.startsWith("http")) { // TODO: remove hard code
                // single photo case, when value is a plain URL
                SPhotoSetValue.PhotoItem item = new SPhotoSetValue.PhotoItem();
                item.setUrl(rawValue);
                item.updateUrlPath();

                collection = new ArrayList<>();
                collection.add(item);
            } else {
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // PhotoItem objects rather than generic maps.
                Type collectionType = new TypeToken<ArrayList<SPhotoSetValue.PhotoItem>>() {
                }.getType();
                // Malformed JSON makes Gson throw, and nothing here catches it, so the exception
                // reaches the caller.
                collection = new Gson().fromJson(rawValue, collectionType);
                // Each deserialized item gets the same updateUrlPath call as the single-URL
                // branch, so items from both branches are prepared alike.
                for (SPhotoSetValue.PhotoItem item : collection) {
                    item.updateUrlPath();
                }
            }

            photoSetValue.setData(collection);
        }

        return photoSetValue;
    }

    /**
     * The value starts out empty but already carries the format derived from the field type. Only
     * a successful parse sets the calendar and clears the empty flag.
     */
    private static SValue createSValueForAllDateTimeField(String rawValue, String type) {
        DataType dataType = DateTimeUtils.convertDataFieldTypeToDateType(type);

        SCalendarValue value = new SCalendarValue();
        value.setFormat(dataType);
        value.setEmpty(true);
        if (StringUtils.isNotBlank(rawValue)) {
            try {
                Date date = DateTimeUtils.parseUTCStringDate(rawValue, type);

                // The parsed Date is an absolute instant, and the Calendar wrapping it uses the
                // device's default zone and locale.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                value.setCalendar(calendar);
                value.setEmpty(false);
            } catch (ParseException e) {
                // On a parse failure the error is logged and the still-empty value is returned, so
                // callers never see a null from this path.
                Timber.e(e);
            }
        }

        return value;
    }

    /**
     * Blank or null input gives an empty value with no path, and any other text is stored
     * unchanged as the media path. The image, video, boolean and text builders follow the same
     * pattern.
     */
    private static SValue createSValueForAudioField(String rawValue) {
        SAudioValue value = new SAudioValue();

        boolean isValueExist = StringUtils.isNotBlank(rawValue);
        value.setEmpty(!isValueExist);
        if (isValueExist) {
            value.setPath(rawValue);
        }

        return value;
    }

    private static SValue createSValueForBooleanField(String rawValue) {
        SBooleanValue value = new SBooleanValue();

        boolean isValueExist = StringUtils.isNotBlank(rawValue);
        value.setEmpty(!isValueExist);
        if (isValueExist) {
            value.setTextValue(rawValue);
        }

        return value;
    }

    /**
     * Dispatches on the data field type string. "address" is stored as plain text, and the four
     * time types share one builder that is told which type it got. An unknown type is logged and
     * yields null. A null type would throw NullPointerException from the string switch, so callers
     * check for it first.
     */
    public static SValue createSValueForField(String fieldType, String fieldName, String fieldValue) {
        SValue value = null;
        switch (fieldType) {
            case "address":
            case "text":
                value = createSValueForTextField(fieldValue);
                break;
            case "location":
                value = createSValueForLocationField(fieldValue);
                break;
            case "image":
                value = createSValueForImageField(fieldValue);
                break;
            case "video":
                value = createSValueForVideoField(fieldValue);
                break;
            case "audio":
                value = createSValueForAudioField(fieldValue);
                break;
            case "numeric":
                value = createSValueForNumericField(fieldValue);
                break;
            case "boolean":
                value = createSValueForBooleanField(fieldValue);
                break;
            case "date":
            case "time":
            case "datetime":
            case "fulltime":
                value = createSValueForAllDateTimeField(fieldValue, fieldType);
                break;
            case "photoset":
                value = createSPhotoSetValueForPhotoSetField(fieldValue);
                break;
            default:
                Timber.e("Unimplemented type: " + fieldType + " for FieldName: " + fieldName);
        }

        return value;
    }

    /**
     * Same pattern as the audio builder: blank means empty, otherwise the raw text becomes the
     * path.
     */
    private static SValue createSValueForImageField(String rawValue) {
        SImageValue value = new SImageValue();

        boolean isValueExist = StringUtils.isNotBlank(rawValue);
        value.setEmpty(!isValueExist);
        if (isValueExist) {
            value.setPath(rawValue);
        }

        return value;
    }

    /**
     * Accepts "lat,long" or a four-part form in which each coordinate itself contained the decimal
     * separator as a comma. For example, "51,5074,-0,1278" splits into four parts and is rejoined
     * as 51.5074 and -0.1278 when the locale separator is '.'. Any other part count, or blank
     * input, gives an empty location.
     */
    private static SValue createSValueForLocationField(String rawValue) {
        SLocationValue value = null;

        if (StringUtils.isNotBlank(rawValue)) {
            try {
                value = new SLocationValue();

                String[] parts = rawValue.split(",");

                if (parts.length == 2) {
                    // create from string with doubles (lat,long)
                    value.setLatitude(Double.parseDouble(parts[0]));
                    value.setLongitude(Double.parseDouble(parts[1]));
                } else if (parts.length == 4) {
                    // try to create from string with parts of doubles (lat1,lat2,long1,long2)
                    DecimalFormat format = new DecimalFormat();
                    char symbol = format.getDecimalFormatSymbols().getDecimalSeparator();

                    value.setLatitude(format.parse((parts[0] + symbol + parts[1]).trim()).doubleValue());
                    value.setLongitude(format.parse((parts[2] + symbol + parts[3]).trim()).doubleValue());
                } else {
                    return SLocationValue.createEmpty();
                }

                value.setEmpty(false);
            } catch (Exception e) {
                Timber.e(e);
                value = null;
            }
        }

        return value != null ? value : SLocationValue.createEmpty();
    }

    /**
     * Unlike the other builders, it sets no empty flag here; the raw text, blank or null included,
     * is passed straight to the numeric value.
     */
    private static SValue createSValueForNumericField(String rawValue) {
        SNumericValue value = new SNumericValue();
        value.setTextValue(rawValue);
        return value;
    }

    private static SValue createSValueForTextField(String rawValue) {
        SValue value = new SValue();

        boolean isValueExist = StringUtils.isNotBlank(rawValue);
        value.setEmpty(!isValueExist);
        if (isValueExist) {
            value.setTextValue(rawValue);
        }

        return value;
    }

    private static SValue createSValueForVideoField(String rawValue) {
        SVideoValue value = new SVideoValue();

        boolean isValueExist = StringUtils.isNotBlank(rawValue);
        value.setEmpty(!isValueExist);
        if (isValueExist) {
            value.setPath(rawValue);
        }

        return value;
    }

    /**
     * Only fields that have an aggregate function are filled, and their type comes from that
     * function resolved against the data source, not from the field list. When no type can be
     * resolved the field is skipped. Unlike fillDataSourceItem, this never records the raw string.
     */
    public static void fillAggregateDataSourceItem(DataSource dataSource,
                                                   DatasourceItem item,
                                                   Aggregates agregates,
                                                   String fieldId,
                                                   String fieldValue) {
        if (agregates != null && agregates.getAggregateFunctions().containsKey(fieldId)) {
            AggregateFunction func = agregates.getAggregateFunctions().get(fieldId);
            String fieldType = func.getFieldType(dataSource);
            if (fieldType == null) {
                return;
            }

            SValue value = createSValueForField(fieldType, fieldId, fieldValue);
            item.getValues().put(fieldId, value);
        }
    }

    /**
     * The four reserved snappii_* ids go to dedicated item properties and are not added to the
     * typed values map. Every non-null id and value pair, reserved or not, is also kept in the raw
     * values map.
     */
    public static void fillDataSourceItem(DataSource dataSource,
                                          DatasourceItem item,
                                          String fieldId,
                                          String fieldValue) {
        boolean isSystemField = false;

        if ("snappii_userid".equals(fieldId)) {
            // The user id may arrive as a JSON array, so makeUserId reduces it to a single id
            // string.
            item.setSnappiiUserId(makeUserId(fieldValue));
            isSystemField = true;
        } else if ("snappii_primary_key".equals(fieldId)) {
            item.setSnappiiPrimaryKey(fieldValue);
            isSystemField = true;
        } else if ("snappii_last_update".equals(fieldId)) {
            try {
                // TODO: extract common datetime parsing logic
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                Date date = dateFormat.parse(fieldValue);
                item.setSnappiiLastUpdate(date);
            } catch (Exception e) {
                // A null or badly formatted timestamp is only logged: the previous last-update
                // value stays, and the field still counts as a system field.
                Timber.e(e.getMessage());
            }
            isSystemField = true;
        } else if ("snappii_is_deleted".equals(fieldId)) {
            // Boolean.parseBoolean returns true only for "true" in any letter case, so null or any
            // other text marks the item as not deleted.
            item.setSnappiiIsDeleted(Boolean.parseBoolean(fieldValue));
            isSystemField = true;
        }

        if (fieldId != null && fieldValue != null) {
            item.getRawValues().put(fieldId, fieldValue);
        }

        // The typed value can be null when the field is unknown or its type has no builder, and it
        // is stored as returned.
        if (!isSystemField) {
            SValue value = getSValueForField(dataSource, fieldId, fieldValue);
            item.getValues().put(fieldId, value);
        }
    }

    /**
     * Checks each mapped field that the item holds, and for every field typed "boolean" clones it
     * under the control's id and applies the control's yes and no labels. When several boolean
     * fields are mapped, the last one wins. The result is null when none is found.
     */
    private static SValue getBooleanInputValue(int dataSourceId, BooleanInput booleanInput, Collection<String> dsFieldIds, Map<String, SValue> itemValues) {
        SBooleanValue value = null;

        for (String rowString : dsFieldIds) {
            if (itemValues.containsKey(rowString)) {
                // An unknown field gives "" rather than null, so the switch below never gets a
                // null and simply falls to default.
                String fieldType = getDataTypeOfMappedField(dataSourceId, rowString);

                SValue innerValue = itemValues.get(rowString);

                switch (fieldType) {
                    case "boolean":
                        SBooleanValue dataValue = (SBooleanValue) innerValue;
                        value = dataValue.clone(booleanInput.getControlId());
                        value.setYesValue(booleanInput.getYesValue());
                        value.setNoValue(booleanInput.getNoValue());
                        break;
                    default:
                        break;
                }
            }
        }

        return value;
    }

    /**
     * Builds an update that marks a session inactive, keeps the given start time and stamps the
     * stop time as the current moment in UTC with DATETIME precision. The two where items are both
     * joined with AND, so only this device's row for this session id is changed.
     */
    public static UpdateDataQuery getCloseActiveGeotrackingSessionQuery(int dataSourceId, String startDate, String sessionId) {
        UpdateDataQuery query = new UpdateDataQuery();
        query.setDataSourceId(dataSourceId);

        Map<String, String> values = new HashMap<>();
        values.put("active", "False");
        values.put("startTime", startDate);
        values.put("stopTime", DateTimeUtils.formatLocalDateTimeToUTC(DataType.DATETIME, Calendar.getInstance().getTime()));
        query.setNewValues(values);

        final List<WhereItem> items = new ArrayList<>();

        DataField deviceIdField = new DataField();
        deviceIdField.setId("deviceId");
        items.add(new WhereItem(deviceIdField, AdvancedSearchCondition.EQUALS, Utils.getDeviceId(), "AND"));

        DataField sessionIdField = new DataField();
        sessionIdField.setId("sessionId");
        items.add(new WhereItem(sessionIdField, AdvancedSearchCondition.EQUALS, sessionId, "AND"));

        query.setWhereItems(items);

        return query;
    }

    /**
     * Fills one code value from the mapped fields: a text-typed field supplies the decoded text,
     * and an image-typed field supplies the image path. Keys missing from the item are logged. The
     * result is never null and always carries the control id, even when nothing matched.
     */
    private static SCodeValue getCodeValue(int dataSourceId, String controlId, Collection<String> dsFieldIds, Map<String, SValue> itemValues) {
        SCodeValue value = new SCodeValue();
        value.setControlId(controlId);

        for (String rowString : dsFieldIds) {
            if (itemValues.containsKey(rowString)) {
                String fieldType = getDataTypeOfMappedField(dataSourceId, rowString);

                SValue innerValue = itemValues.get(rowString);

                switch (fieldType) {
                    case "text":
                        value.setTextValue(innerValue.getTextValue());
                        break;
                    case "image":
                        value.setPath(((SImageValue) innerValue).getPath());
                        break;
                }
            } else {
                Timber.e("Datasource item has no value for Code field = <" + rowString + ">");
            }
        }

        return value;
    }

    /**
     * Both field ids are resolved for the item's own data source, image first and data second, and
     * a null item gives null.
     */
    public static SCodeValue getCodeValueFromDatasourceItem(CodeInput codeInput, DatasourceItem datasourceItem) {
        if (datasourceItem != null) {
            List<String> fieldIds = new ArrayList<>();
            fieldIds.add(codeInput.getCodeImageFieldId().getId(datasourceItem.getDataSourceId()));
            fieldIds.add(codeInput.getCodeDataFieldId().getId(datasourceItem.getDataSourceId()));

            return getCodeValue(datasourceItem.getDataSourceId(), codeInput.getControlId(), fieldIds, datasourceItem.getValues());
        }

        return null;
    }

    /**
     * Selects data sources whose web settings use the "user" OAuth mode, so authorization is per
     * user. Those without web settings are skipped, and without a loaded config the result is an
     * empty immutable list.
     */
    private static List<DataSource> getDataSourceWithOAuth() {
        List<DataSource> results = new ArrayList<>();

        Config config = SnappiiApplication.getConfig();
        if (config == null) {
            return Collections.emptyList();
        }

        Collection<DataSource> dataSources = config.getDataSources().values();
        for (DataSource dataSource : dataSources) {
            if (dataSource.getWebSettings() != null) {
                String oAuthMode = dataSource.getWebSettings().getoAuthMode();
                if ("user".equals(oAuthMode)) {
                    results.add(dataSource);
                }
            }
        }

        return results;
    }

    /**
     * Looks up the field's declared type in the global config and returns "" when either the data
     * source or the field is unknown.
     */
    private static String getDataTypeOfMappedField(int dataSourceId, String fieldId) {
        DataSource descriptor = SnappiiApplication.getConfig().getDataSourceById(dataSourceId);
        if (descriptor != null) {
            DataField dataField = descriptor.getFields().get(fieldId);
            if (dataField != null) {
                return dataField.getFieldType();
            }
        }

        return "";
    }

    /**
     * Only controls implementing HasFieldId are bound to a single data field, and for every other
     * control the result is null.
     */
    public static FieldId getDatasourceFieldIdForButton(Control control) {

        if (control instanceof HasFieldId) {
            HasFieldId hasFieldId = (HasFieldId) control;
            return hasFieldId.getFieldId();
        }

        return null;
    }

    /**
     * Flattens user input into a map from data field id to the string to store. Each control class
     * that needs special handling has its own branch, and each branch ends with continue, so the
     * generic HasFieldId path at the bottom handles only the remaining controls. Field ids marked
     * as not used for this data source are skipped. The whole loop sits in one try block, so an
     * exception ends it and the map filled so far is returned.
     */
    public static Map<String, String> getDatasourceValues(Config config, int dataSourceId, Collection<SValue> userInputValues) {
        Map<String, String> map = new HashMap<>();
        try {
            for (SValue value : userInputValues) {

                Control control = config.getControlById(value.getControlId());
                // TODO: Fix instance of. Can't access by control id

                if (control instanceof AdvancedLabel || control instanceof Label) {
                    continue;
                } else if (control instanceof LocationInput) {
                    SLocationValue locationValue = (SLocationValue) value;

                    LocationInput locationInput = (LocationInput) control;

                    FieldId locationFieldId = locationInput.getLocationFieldId();
                    if (!locationFieldId.isDontUse(dataSourceId)) {
                        // One location input can feed up to three fields: coordinates via
                        // toString, the address description, and the map image path, where a null
                        // path is stored as "".
                        map.put(locationFieldId.getId(dataSourceId), locationValue.toString());
                    }

                    FieldId addressFieldId = locationInput.getAddressFieldId();
                    if (!addressFieldId.isDontUse(dataSourceId)) {
                        map.put(addressFieldId.getId(dataSourceId), locationValue.getDescription());
                    }

                    FieldId mapImageFieldId = locationInput.getMapImageFieldId();

                    if (mapImageFieldId.isDontUse(dataSourceId)) {
                        continue;
                    }

                    map.put(mapImageFieldId.getId(dataSourceId), locationValue.getPath() != null ? locationValue.getPath() : "");

                    continue;
                } else if (control instanceof CodeInput && (value instanceof SCodeValue)) {
                    CodeInput codeInput = (CodeInput) control;
                    SCodeValue codeValue = (SCodeValue) value;

                    FieldId codeImageFieldId = codeInput.getCodeImageFieldId();
                    if (!codeImageFieldId.isDontUse(dataSourceId)) {
                        map.put(codeImageFieldId.getId(dataSourceId), codeValue.getPath() != null ? codeValue.getPath() : "");
                    }

                    FieldId codeDataFieldId = codeInput.getCodeDataFieldId();
                    if (codeDataFieldId.isDontUse(dataSourceId)) {
                        continue;
                    }

                    map.put(codeDataFieldId.getId(dataSourceId), codeValue.getTextValue());
                    continue;

                } else if (control instanceof VideoInput && (value instanceof SVideoValue)) {
                    VideoInput videoInput = (VideoInput) control;
                    SVideoValue videoValue = (SVideoValue) value;

                    FieldId fieldId = videoInput.getFieldId();

                    if (!fieldId.isDontUse(dataSourceId)) {
                        map.put(fieldId.getId(dataSourceId), videoValue.getPath() != null ? videoValue.getPath() : "");
                    }

                    // The thumbnail id is a plain string rather than a FieldId, so the "don't use"
                    // marker is checked here as the literal "_dontuse_", together with blank.
                    String thumbnailFieldId = videoInput.getThumbnailFieldId();

                    if (!StringUtils.isNotBlank(thumbnailFieldId) || thumbnailFieldId.equals("_dontuse_")) {
                        continue;
                    }

                    map.put(thumbnailFieldId, videoValue.getThumbnail() != null ? videoValue.getThumbnail() : "");
                    continue;
                } else if (control instanceof DatetimeInput && (value instanceof SCalendarValue)) {
                    DatetimeInput dateInput = (DatetimeInput) control;
                    SCalendarValue calendarValue = (SCalendarValue) value;

                    FieldId fieldId = dateInput.getFieldId();
                    if (fieldId.isDontUse(dataSourceId)) {
                        continue;
                    }

                    Calendar cal = calendarValue.getCalendar();

                    String dataFieldId = fieldId.getId(dataSourceId);

                    // An empty value or one without a calendar writes "", so clearing the input
                    // also clears the stored field. Otherwise the date is formatted to UTC in the
                    // value's own format.
                    String data = "";
                    if (!calendarValue.isEmpty() && cal != null) {
                        data = DateTimeUtils.formatLocalDateTimeToUTC(calendarValue.getFormat(), calendarValue.getCalendar().getTime());
                    }

                    map.put(dataFieldId, data);
                    continue;
                } else if (control instanceof CalculatedField && (DataType.DATETIME.equals(((CalculatedField) control).getFieldType())
                        || DataType.DATE.equals(((CalculatedField) control).getFieldType())
                        || DataType.TIME.equals(((CalculatedField) control).getFieldType())
                        || DataType.FULL_TIME.equals(((CalculatedField) control).getFieldType()))) {

                    CalculatedField calculatedField = (CalculatedField) control;
                    SCalendarValue calendarValue = (SCalendarValue) value;

                    FieldId fieldId = calculatedField.getFieldId();
                    if (fieldId.isDontUse(dataSourceId)) {
                        continue;
                    }

                    Calendar cal = calendarValue.getCalendar();

                    String dataFieldId = fieldId.getId(dataSourceId);

                    if (cal != null) {
                        String data = DateTimeUtils.formatLocalDateTimeToUTC(calculatedField.getFieldType(), calendarValue.getCalendar().getTime());
                        map.put(dataFieldId, data);
                    }
                    continue;
                } else if (control instanceof DocumentUploadInput && (value instanceof SDocumentValue)) {
                    DocumentUploadInput uploadInput = (DocumentUploadInput) control;
                    SDocumentValue uploadValue = (SDocumentValue) value;

                    FieldId urlFieldId = uploadInput.getUrlFieldId();
                    if (!urlFieldId.isDontUse(dataSourceId)) {
                        map.put(urlFieldId.getId(dataSourceId), uploadValue.getPath() != null ? uploadValue.getPath() : "");
                    }
                    FieldId imageFieldId = uploadInput.getImageFieldId();
                    if (imageFieldId.isDontUse(dataSourceId)) {
                        continue;
                    }

                    map.put(imageFieldId.getId(dataSourceId), uploadValue.getPreviewPath() != null ? uploadValue.getPreviewPath() : "");


                    continue;
                } else if (control instanceof MultiplePhotoInput && (value instanceof SPhotoSetValue)) {
                    MultiplePhotoInput multiplePhotoInput = (MultiplePhotoInput) control;
                    SPhotoSetValue multiplePhotoValue = (SPhotoSetValue) value;

                    FieldId fieldId = multiplePhotoInput.getFieldId();
                    if (fieldId.isDontUse(dataSourceId)) {
                        continue;
                    }

                    List<SPhotoSetValue.PhotoItem> collection = multiplePhotoValue.getData();

                    String dataFieldId = fieldId.getId(dataSourceId);
                    String data = "";

                    if (!collection.isEmpty()) {
                        data = new Gson().toJson(collection);
                    }

                    map.put(dataFieldId, data);
                    continue;
                }

                // A control neither handled above nor implementing HasFieldId has no target field,
                // so its value is logged and left out.
                if (!(control instanceof HasFieldId)) {
                    Timber.e("No fieldId " + value.getControlId());
                    // Force control to implement HasFieldId, if something is missing
                    continue;
                }

                HasFieldId hasFieldId = (HasFieldId) control;

                FieldId controlFieldId = hasFieldId.getFieldId();

                if (controlFieldId.isDontUse(dataSourceId)) {
                    continue;
                }

                String fieldId = controlFieldId.getId(dataSourceId);
                // For all other values, the stored text is whatever the value's toString produces.
                String fieldValue = value.toString();

                map.put(fieldId, fieldValue);

            }
        } catch (Exception e) {
            Timber.e(e);
        }
        return map;

    }

    /**
     * Copies values from a filled PDF form into data field ids, using the control's mappings.
     * Mappings marked as not used are skipped, as are mappings whose PDF field is not found. One
     * PDF field can feed a main data field plus any number of sub-fields, and each target gets the
     * same source text converted according to that target's type.
     */
    public static Map<String, String> getDatasourceValuesFromPdfForm(Config config, PdfFormControl pdfFormControl, SPdfFormValue pdfFormValue) {
        Map<String, PdfFormDataMapping> dataMappingMap = pdfFormControl.getPdfFormDataMappings();

        DataSource descriptor = config.getDataSourceById(pdfFormControl.getDataSourceAction().getDataSourceId());
        Map<String, String> result = new HashMap<>();

        if (dataMappingMap == null) {
            Timber.w("Mapping from PDF fields to DataSource Fields is NULL ");
        } else {
            for (PdfFormDataMapping dataMapping : dataMappingMap.values()) {
                boolean toDsIsDoNothing = dataMapping.dontUse();
                if (toDsIsDoNothing) {
                    continue;
                }

                String pdfFiledId = dataMapping.getInputFieldId();
                String dsFieldId = dataMapping.getFieldId();

                // Collections2.filter returns a lazy view, and next() takes the first matching PDF
                // field in the form's field order.
                Collection<PdfField> pdfField = Collections2.filter(pdfFormValue.getPdfFormFields(), new MappedFieldsPredicate(pdfFiledId));
                if (pdfField.isEmpty()) {
                    continue;
                }

                PdfField fieldForDsValue = pdfField.iterator().next();

                List<DataField> fieldList = new ArrayList<>();
                fieldList.add(descriptor.getFieldById(dsFieldId));
                for (PdfFormDataMapping.SubField subField : dataMapping.getSubFields()) {
                    fieldList.add(descriptor.getFieldById(subField.getDsField()));
                }

                for (DataField field : fieldList) {
                    String valueToSend = fieldForDsValue.value;
                    switch (field.getFieldType()) {
                        case "datetime":
                        case "date":
                        case "time":
                        case "fulltime":
                            valueToSend = DateTimeUtils.formatLocalDateTimeToUTC(field.getFieldType(), fieldForDsValue.value);
                            break;
                        case "boolean":
                            // A boolean target gets "true" only when the field's current value
                            // equals its enable value, such as a checked box, and "false"
                            // otherwise.
                            valueToSend = Boolean.toString(fieldForDsValue.value.equals(fieldForDsValue.enableValue));
                            break;
                        case "image":
                            // Image and location targets prefer the "map_image" or "location"
                            // extra value when the PDF field has one, and otherwise keep the raw
                            // field value.
                            if (fieldForDsValue.additionalValues != null && fieldForDsValue.additionalValues.containsKey("map_image")) {
                                valueToSend = fieldForDsValue.additionalValues.get("map_image");
                            }
                            break;
                        case "location":
                            if (fieldForDsValue.additionalValues != null && fieldForDsValue.additionalValues.containsKey("location")) {
                                valueToSend = fieldForDsValue.additionalValues.get("location");
                            }
                            break;
                    }

                    result.put(field.getId(), valueToSend);
                }
            }
        }

        return result;
    }

    /**
     * Maps each input value to the submit field of the first table-selection mapping whose input
     * id equals the value's control id. The break stops after that first match, so each value
     * gives at most one entry. If two values share a submit field, the later one overwrites the
     * earlier.
     */
    public static Map<String, String> getDatasourceValuesFromTableSelection(TableSelectionControl tableSelectionControl, Collection<SValue> userInputValues) {
        Map<String, String> map = new HashMap<>();

        try {
            for (SValue value : userInputValues) {

                List<TableSelectionDataMapping> mappings = tableSelectionControl.getFields();

                for (TableSelectionDataMapping rowData : mappings) {

                    String inputId = rowData.getInputFieldId();

                    if (inputId.equals(value.getControlId())) {

                        String fieldId;
                        String fieldValue;

                        if (value instanceof SLocationValue) {
                            fieldId = rowData.getSubmitFieldId();
                            fieldValue = value.toString();
                        } else if (value instanceof SImageValue) {
                            fieldId = rowData.getSubmitFieldId();
                            // The image path is stored as returned, so a null path is stored as
                            // null rather than "".
                            fieldValue = ((SImageValue) value).getPath();
                        } else if (value instanceof SCalendarValue) {
                            fieldId = rowData.getSubmitFieldId();
                            // A calendar value without a calendar is sent as "", and otherwise it
                            // is formatted to UTC in the value's own format.
                            fieldValue = ((SCalendarValue) value).getCalendar() != null
                                    ? DateTimeUtils.formatLocalDateTimeToUTC(((SCalendarValue) value).getFormat(), ((SCalendarValue) value).getCalendar().getTime())
                                    : "";
                        } else {
                            fieldId = rowData.getSubmitFieldId();
                            fieldValue = value.toString();
                        }

                        map.put(fieldId, fieldValue);

                        break;
                    }

                }

            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return map;
    }

    /**
     * Because put replaces existing keys, the current login's user id always overrides any
     * snappii_userid produced from the input values.
     */
    public static Map<String, String> getDatasourceValuesWithUserId(Config config, int dataSourceId, Collection<SValue> userInputValues) {
        Map<String, String> datasourceItemValues = getDatasourceValues(config, dataSourceId, userInputValues);

        datasourceItemValues.put("snappii_userid", String.valueOf(SnappiiApplication.getInstance().getUserInfo().getID()));

        return datasourceItemValues;
    }

    /**
     * A text-typed field supplies the document path and an image-typed field supplies its preview.
     * The empty flag depends only on the path, so a value with a preview but no path still counts
     * as empty.
     */
    private static SValue getDocumentUploadInputValue(int dataSourceId, DocumentUploadInput documentUploadInput, Collection<String> dsFieldIds, Map<String, SValue> datasourceItemValues) {
        SPdfDocumentValue value = SPdfDocumentValue.createEmpty();
        value.setControlId(documentUploadInput.getControlId());


        for (String rowString : dsFieldIds) {
            if (datasourceItemValues.containsKey(rowString)) {
                String fieldType = getDataTypeOfMappedField(dataSourceId, rowString);

                SValue innerValue = datasourceItemValues.get(rowString);

                switch (fieldType) {
                    case "text":
                        value.setPath(innerValue.getTextValue());
                        break;
                    case "image":
                        value.setPreviewPath(((SImageValue) innerValue).getPath());
                        break;
                }
            } else {
                Timber.e("Datasource item has no value for DocumentUpload field = <" + rowString + ">");
            }
        }

        value.setEmpty(StringUtils.isBlank(value.getPath()));

        return value;
    }

    /**
     * The URL id comes first and the image id second, both resolved for the item's data source,
     * and a null item gives null.
     */
    public static SValue getDocumentValueFromDataSource(DocumentUploadInput uploadInput, DatasourceItem datasourceItem) {
        if (datasourceItem != null) {
            Integer dsId = datasourceItem.getDataSourceId();
            List<String> fieldIds =
                    Arrays.asList(uploadInput.getUrlFieldId().getId(dsId), uploadInput.getImageFieldId().getId(dsId));

            return getDocumentUploadInputValue(dsId, uploadInput, fieldIds, datasourceItem.getValues());
        }

        return null;
    }

    /**
     * Chooses data sources that are not remote, are set to copy data locally, and whose id is not
     * among those the device already has.
     */
    public static Iterable<DataSource> getLocalDataSourcesNeededToSync(final List<Long> availableForDeviceDataSources) {
        Config config = SnappiiApplication.getConfig();
        if (config == null) {
            return Collections.emptyList();
        }

        return Maps.filterValues(config.getDataSources(), new Predicate<DataSource>() {
            @Override
            public boolean apply(DataSource dataSource) {
                // The id is cast to long so contains() boxes it as a Long. A boxed Integer never
                // equals a Long in the List<Long>, so without the cast every data source would
                // pass this test.
                return dataSource != null && !dataSource.isRemote()
                        && dataSource.getCommonSettings().isCopyDataAtLocal()
                        && !availableForDeviceDataSources.contains((long) dataSource.getId());
            }
        }).values();
    }

    /**
     * Values from all mapped fields are appended to one list, in mapping order. For MULTIPLE
     * selection the text is split on commas with blanks dropped, so "a, b,,c" becomes [a, b, c].
     * For any other selection type the whole text is added as one entry.
     */
    private static SValue getMultipleChoiceValue(MultipleChoiceList multipleChoiceList, Collection<String> dsFieldIds, Map<String, SValue> itemValues) {
        SListValue value = SValueFactory.getSListValue(multipleChoiceList);

        for (String rowString : dsFieldIds) {
            if (itemValues.containsKey(rowString)) {
                List<String> result;
                String rowValue = itemValues.get(rowString).getTextValue();
                if (MultipleChoiceList.SelectionType.MULTIPLE.equals(multipleChoiceList.getSelectionType())) {
                    result = Splitter.on(',').trimResults().omitEmptyStrings().splitToList(rowValue);
                } else {
                    result = Lists.newArrayList(rowValue);
                }

                value.getData().addAll(result);
            } else {
                Timber.e("Datasource item has no value for MultipleChoice field = <" + rowString + ">");
            }
        }

        return value;
    }

    /**
     * Takes the photo list from a field typed "photoset" and ignores fields of any other type.
     * Unlike the code and video helpers, missing keys are skipped silently.
     */
    private static SValue getMultiplePhotoInputValue(int dataSourceId, MultiplePhotoInput multiplePhotoInput, Collection<String> dsFieldIds, Map<String, SValue> itemValues) {
        SPhotoSetValue value = new SPhotoSetValue();
        value.setControlId(multiplePhotoInput.getControlId());

        for (String rowString : dsFieldIds) {
            if (itemValues.containsKey(rowString)) {
                String fieldType = getDataTypeOfMappedField(dataSourceId, rowString);

                SValue innerValue = itemValues.get(rowString);

                switch (fieldType) {
                    case "photoset":
                        SDataSetValue dataValue = (SPhotoSetValue) innerValue;
                        value.setData(dataValue.getData());
                        break;
                    default:
                        break;
                }
            }
        }

        return value;
    }

    /**
     * The query has only the data source and the parent item, with no paging set. selectSync
     * blocks the calling thread, and any failure is logged and returns null.
     */
    public static DataSourceSelectResult getOneToOneDatasourceItemSync(int dataSourceId, DatasourceItem datasourceItem, NewSnappiiRequestor requestor) {
        SelectDataQuery query = new SelectDataQuery();
        query.setDataSourceId(dataSourceId);
        query.setParentDataSourceItem(datasourceItem);
        try {
            return DataSourceManager.getInstance().selectSync(query);
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * The special "result" id is always stored as non-empty plain text, even when the text is
     * blank. Any other id is typed by its field definition, and an id the data source doesn't
     * define gives null.
     */
    public static SValue getSValueForField(DataSource dataSource, String fieldId, String fieldValue) {
        SValue value = null;
        if ("result".equals(fieldId)) {
            value = SValue.createEmpty();
            value.setTextValue(fieldValue);
            value.setEmpty(false);
            return value;
        }
        DataField field = dataSource.getFieldById(fieldId);
        if (field != null) {
            value = createSValueForField(field.getFieldType(), fieldId, fieldValue);
        }
        return value;
    }

    /**
     * Groups the mappings by input control id and builds at most one value per control.
     * ArrayListMultimap keeps every field id in mapping order, so mappings (loc→lat, loc→addr,
     * name→title) give loc:[lat, addr] and name:[title]. Controls that end up with no value are
     * left out of the result.
     */
    public static List<SValue> getSValues(int dataSourceId, List<DataMapping> dataMappings, Map<String, SValue> datasourceItemValues) {
        Config config = SnappiiApplication.getConfig();
        if (config == null) {
            return Collections.emptyList();
        }

        List<SValue> results = new ArrayList<>();
        Multimap<String, String> inputToFieldIdMap = ArrayListMultimap.create();
        for (DataMapping dataMapping : dataMappings) {
            inputToFieldIdMap.put(dataMapping.getInputFieldId(), dataMapping.getFieldId());
        }

        Set<String> inputFieldIds = inputToFieldIdMap.keySet();

        for (String inputFieldId : inputFieldIds) {
            Collection<String> dataFieldIds = inputToFieldIdMap.get(inputFieldId);
            Control control = config.getControlById(inputFieldId);
            SValue value = null;
            if (control instanceof LocationInput) {
                value = getsLocationValue(dataSourceId, inputFieldId, dataFieldIds, datasourceItemValues);
            } else if (control instanceof VideoInput) {
                value = getVideoValue(dataSourceId, inputFieldId, dataFieldIds, datasourceItemValues);
            } else if (control instanceof CodeInput) {
                value = getCodeValue(dataSourceId, inputFieldId, dataFieldIds, datasourceItemValues);
            } else if (control instanceof MultipleChoiceList) {
                value = getMultipleChoiceValue((MultipleChoiceList) control, dataFieldIds, datasourceItemValues);
            } else if (control instanceof DocumentUploadInput) {
                value = getDocumentUploadInputValue(dataSourceId, (DocumentUploadInput) control, dataFieldIds, datasourceItemValues);
            } else if (control instanceof MultiplePhotoInput) {
                value = getMultiplePhotoInputValue(dataSourceId, (MultiplePhotoInput) control, dataFieldIds, datasourceItemValues);
            } else if (control instanceof BooleanInput) {
                value = getBooleanInputValue(dataSourceId, (BooleanInput) control, dataFieldIds, datasourceItemValues);
            } else {
                // Controls without a dedicated builder take a clone, under the control's id, of
                // the last mapped field that has a non-null value.
                for (String rowString : dataFieldIds) {
                    SValue innerValue = datasourceItemValues.get(rowString);
                    if (innerValue != null) {
                        value = innerValue.clone(inputFieldId);
                    }
                }
            }

            if (value != null) {
                results.add(value);
            }
        }

        return results;
    }

    /**
     * The stored value is cloned under a new id from Utils.guid(), not returned itself. A blank
     * field id or a null item gives null, and an unknown field is only logged at info level.
     */
    public static SValue getValueFromDSByFiledId(DatasourceItem datasourceItem, String fieldId) {
        SValue value = null;
        if (StringUtils.isNotBlank(fieldId) && datasourceItem != null) {
            value = datasourceItem.getValues().get(fieldId);
            if (value != null) {
                value = value.clone(Utils.guid());
            } else {
                Timber.i("Field not found: " + fieldId + ". DatasourceId = " + datasourceItem.getDataSourceId());
            }
        }

        return value;
    }

    /**
     * With an item, the field id is resolved for that item's data source, and without one the
     * plain id is used. getValueFromDSByFiledId then returns null for a missing item anyway. For a
     * boolean input, the clone gets the control's yes and no labels.
     */
    public static SValue getValueFromDatasourceItem(DatasourceItem datasourceItem, Control control) {
        FieldId fieldId = getDatasourceFieldIdForButton(control);
        if (fieldId == null) {
            return null;
        }

        Integer selectedDatasourceId = null;
        if (datasourceItem != null) {
            selectedDatasourceId = datasourceItem.getDataSourceId();
        }

        if (fieldId.isDontUse(selectedDatasourceId)) {
            return null;
        }

        String fieldIdString = selectedDatasourceId != null ? fieldId.getId(selectedDatasourceId) : fieldId.getId();
        SValue value = getValueFromDSByFiledId(datasourceItem, fieldIdString);

        if (value != null && value instanceof SBooleanValue && control instanceof BooleanInput) {
            BooleanInput booleanInput = (BooleanInput) control;
            SBooleanValue booleanValue = (SBooleanValue) value;
            booleanValue.setYesValue(booleanInput.getYesValue());
            booleanValue.setNoValue(booleanInput.getNoValue());
        }

        return value;
    }

    /**
     * Keys the result by control name, not by data field id, so values without a control or with
     * an unnamed control are skipped. The branch order matters: location comes first, and any file
     * value, such as an image, video or document, is taken as its path before the datetime checks
     * are tried.
     */
    public static Map<String, String> getValuesForCustomCommand(Config config, Collection<SValue> userInputValues) {

        if (config == null) {
            return Collections.emptyMap();
        }

        Map<String, String> values = new HashMap<>();
        try {
            for (SValue value : userInputValues) {

                if (value == null) {
                    continue;
                }

                Control control = config.getControlById(value.getControlId());

                if (control == null || StringUtils.isEmpty(control.getName())) {
                    continue;
                }

                String key = control.getName();

                // The plain text is the starting value. Only the calculated-date branch can leave
                // it in place, which happens when its calendar is null.
                String data = value.getTextValue();

                if (control instanceof LocationInput) {
                    data = ((SLocationValue) value).toString();
                } else if (control instanceof CodeInput && value instanceof SCodeValue) {
                    SCodeValue codeValue = (SCodeValue) value;
                    data = codeValue.getPath() == null ? "" : codeValue.getPath();
                } else if (value instanceof SFileValue) {
                    SFileValue imageValue = (SFileValue) value;
                    data = imageValue.getPath() == null ? "" : imageValue.getPath();
                } else if (control instanceof DatetimeInput && value instanceof SCalendarValue) {
                    SCalendarValue calendarValue = (SCalendarValue) value;

                    if (calendarValue.getCalendar() != null) {
                        data = DateTimeUtils.formatLocalDateTimeToUTC(calendarValue.getFormat(), calendarValue.getCalendar().getTime());
                    } else {
                        data = "";
                    }
                } else if (control instanceof CalculatedField && (DataType.DATETIME.equals(((CalculatedField) control).getFieldType()) || DataType.DATE.equals(((CalculatedField) control).getFieldType())
                        || DataType.TIME.equals(((CalculatedField) control).getFieldType()) || DataType.FULL_TIME.equals(((CalculatedField) control).getFieldType()))) {
                    CalculatedField calculatedField = (CalculatedField) control;
                    SCalendarValue calendarValue = (SCalendarValue) value;

                    if (calendarValue.getCalendar() != null) {
                        data = DateTimeUtils.formatLocalDateTimeToUTC(calculatedField.getFieldType(), calendarValue.getCalendar().getTime());
                    }
                } else {
                    data = value.toString();
                }


                values.put(key, data);
            }
        } catch (Exception e) {
            Timber.e(e);
        }

        return values;
    }

    // TODO: update to done capability
    private static SVideoValue getVideoValue(int datasourceId, String control, Collection<String> dsFieldIds, Map<String, SValue> itemValues) {
        SVideoValue value = new SVideoValue();
        value.setControlId(control);

        for (String rowString : dsFieldIds) {
            if (itemValues.containsKey(rowString)) {
                String fieldType = getDataTypeOfMappedField(datasourceId, rowString);

                SValue innerValue = itemValues.get(rowString);

                switch (fieldType) {
                    case "video":
                        SVideoValue videoValue = (SVideoValue) innerValue;
                        value.setPath(videoValue.getPath());
                        value.setEmpty(innerValue.isEmpty());
                        break;
                    case "image":
                        value.setThumbnail(((SImageValue) innerValue).getPath());
                        break;
                }
            } else {
                Timber.e("Datasource item has no value for Video field = <" + rowString + ">");
            }
        }

        return value;
    }

    /**
     * The media id is resolved for the item's data source, but the thumbnail id is added as is. If
     * the item has no such key, getVideoValue logs it and leaves the thumbnail unset.
     */
    public static SVideoValue getVideoValueFromDatasourceItem(VideoInput videoInput, DatasourceItem datasourceItem) {
        if (datasourceItem != null) {
            List<String> fieldIds = new ArrayList<>();
            fieldIds.add(videoInput.getFieldId().getId(datasourceItem.getDataSourceId()));
            fieldIds.add(videoInput.getThumbnailFieldId());

            return getVideoValue(datasourceItem.getDataSourceId(), videoInput.getControlId(), fieldIds, datasourceItem.getValues());
        }

        return null;
    }

    /**
     * Blank media or thumbnail ids are left out, so only configured ids are looked up and logged
     * when missing.
     */
    public static SVideoValue getVideoValueFromDatasourceItem(VideoPlayer videoInput, DatasourceItem datasourceItem) {
        if (datasourceItem != null) {
            List<String> fieldIds = new ArrayList<>();
            if (StringUtils.isNotBlank(videoInput.getMediaFieldId())) {
                fieldIds.add(videoInput.getMediaFieldId());
            }
            if (StringUtils.isNotBlank(videoInput.getThumbnailFieldId())) {
                fieldIds.add(videoInput.getThumbnailFieldId());
            }

            return getVideoValue(datasourceItem.getDataSourceId(), videoInput.getControlId(), fieldIds, datasourceItem.getValues());
        }

        return null;
    }

    /**
     * Builds a location from address, image and location typed fields. If at least one mapped key
     * was present, a missing map image URL and a missing address are filled from the coordinates.
     * If no key was present, the value carries only the control id.
     */
    private static SLocationValue getsLocationValue(int dataSourceId, String control, Collection<String> dsFieldIds, Map<String, SValue> itemValues) {
        SLocationValue value = new SLocationValue();
        value.setControlId(control);
        boolean hasMappedValue = false;

        for (String rowString : dsFieldIds) {
            if (itemValues.containsKey(rowString)) {
                hasMappedValue = true;
                String fieldType = getDataTypeOfMappedField(dataSourceId, rowString);

                SValue innerValue = itemValues.get(rowString);

                // TODO: check map logic
                switch (fieldType) {
                    case "address":
                        value.setDescription(innerValue.getTextValue());
                        break;
                    case "image":
                        value.setPath(((SImageValue) innerValue).getPath());
                        break;
                    case "location":
                        SLocationValue locationValue = (SLocationValue) innerValue;
                        value.setLatitude(locationValue.getLatitude());
                        value.setLongitude(locationValue.getLongitude());
                        break;
                }

            } else {
                Timber.e("Datasource item has no value for Location field = <" + rowString + ">");
            }
        }

        if (hasMappedValue) {
            if (StringUtils.isEmpty(value.getPath())) {
                // A location field that is missing still leaves the coordinates at their initial
                // values, which are then used to build the map URL and the address.
                value.setPath(LocationUtils.getMapImageUrlDefaultSize(value.getLatitude(), value.getLongitude()));
            }

            if (StringUtils.isEmpty(value.getDescription())) {
                value.setDescription(LocationUtils.getAddressStringByLocation(value.getLatitude(), value.getLongitude()));
            }
        }

        return value;
    }

    /**
     * True when at least one configured data source uses per-user OAuth, and false when the config
     * is not loaded.
     */
    public static boolean hasDataSourceWithOAuth() {
        return !getDataSourceWithOAuth().isEmpty();
    }

    // q: what it is?
    // a: this is form 'String.hashCode()'
    private static int hashCode(String string) {
        int result = 0;
        if (string != null) {
            char[] chars = string.toCharArray();
            for (char c : chars) {
                result = 31 * result + c;
            }
        }
        return result;
    }

    /**
     * Numeric ids keep their value, so "42" gives 42. Any text that parseInt rejects, including
     * null, is hashed instead, so "ab" gives 3105 and null gives 0.
     */
    public static int hashForStringKey(String rawItemId) {
        int itemId;
        try {
            itemId = Integer.parseInt(rawItemId);
        } catch (Exception e) {
            // item id can be a string instead of a number
            itemId = DataSourceUtils.hashCode(rawItemId);
        }

        return itemId;
    }

    /**
     * Sends one blocking logout command per OAuth data source, with this device's id and the
     * current user's id. The cache is cleared once, afterwards, and only if there was at least one
     * such source. An exception is logged and skips the remaining data sources and the cache
     * clear.
     */
    public static void logoutFromOAuthDataSources() {
        try {
            List<DataSource> dataSources = DataSourceUtils.getDataSourceWithOAuth();
            for (DataSource dataSource : dataSources) {
                UserLoginInfo userLoginInfo = SnappiiApplication.getInstance().getUserInfo();
                String processorUrl = SnappiiApplication.getInstance().getProcessorUrl();
                LogoutOAuthCommand command = new LogoutOAuthCommand.Builder(processorUrl)
                        .setDatasourceId(dataSource.getId())
                        .setDeviceId(Utils.getDeviceId())
                        .setUserId(userLoginInfo.getID())
                        .build();

                SnappiiApiClient.getInstance().executeSync(command);
            }
            if (!dataSources.isEmpty()) {
                DataSourceManager.getInstance().clearCache();
            }
        } catch (Exception e) {
            Timber.e(e, "on oAuth logout");
        }
    }

    /**
     * A JSON array gives its first non-empty element, so ["", "17"] yields "17". A non-array
     * value, or an array with no non-empty element, is returned unchanged, and null stays null.
     */
    private static String makeUserId(String data) {
        if (data == null) {
            return data;
        }

        JsonElement element = new JsonParser().parse(data);
        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                String value = array.get(i).getAsString();
                if (!value.isEmpty()) {
                    return value;
                }
            }
        }

        return data;
    }

    /**
     * Tells whether a PDF field is the one a mapping's input id refers to. The id "signatureField"
     * matches any signature-type field regardless of its name, and any other id must equal the
     * field's name.
     */
    private static class MappedFieldsPredicate implements Predicate<PdfField> {

        private String inputFieldId;

        public MappedFieldsPredicate(String inputFieldId) {
            this.inputFieldId = inputFieldId;
        }

        @Override
        public boolean apply(PdfField pdfField) {
            boolean match;
            if ("signatureField".equals(inputFieldId)) {
                match = FieldType.SIGNATURE.equals(pdfField.itemType);
            } else {
                match = pdfField.name != null && pdfField.name.equals(inputFieldId);
            }

            if (!match) {
                return false;
            }

            // Radio options share a name, so only the option whose enable value equals the current
            // value matches, which is the selected one. Objects.equal also treats two nulls as
            // equal.
            if (pdfField.itemType == FieldType.RADIO) {
                return Objects.equal(pdfField.enableValue, pdfField.value);
            }

            return true;
        }
    }
}
