package com.solrafen.snappii.json.factories;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.DataType;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.HasFieldId;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.utils.DateTimeUtils;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SAudioValue;
import com.solrafen.snappii.values.SBooleanValue;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SCardInputValue;
import com.solrafen.snappii.values.SCodeValue;
import com.solrafen.snappii.values.SDocumentValue;
import com.solrafen.snappii.values.SFileValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SImageValue;
import com.solrafen.snappii.values.SListValue;
import com.solrafen.snappii.values.SLocationValue;
import com.solrafen.snappii.values.SNumericValue;
import com.solrafen.snappii.values.SPhotoSetValue;
import com.solrafen.snappii.values.SRadioInputValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.STableValueBase;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SVideoValue;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The JSON of a submitted form (SubmitFormCommand's "data"), written and read back by Gson:
 * {"formId", "mode", "primaryKey" (of the data-source item, when one), "values": [value...]}, a
 * value being {"controlId", "name", "title", "fieldId", "type", "value"} plus, by type: text |
 * number | date ("format": date|time|datetime|fulltime, "value" as shown, "utc" as kept) | boolean
 * ("value": true/false, "text": the label) | radio ("checked") | list ("items") | location
 * ("latitude", "longitude", "address", "mapImage"; "value" "lat,lng") | code ("image") | image |
 * video ("thumbnail") | audio | document ("preview") | photoset ("items": [{"url", "thumbnail"}]) |
 * address ("address": {"line1", "line2", "city", "state", "zip", "country"}) | card (only its
 * masked number) | table ("rows": [{"values": [...]}]) | form ("values": [...]). File values carry
 * the file's URL once the submit has uploaded it. Only the form's inputs are written (values of
 * controls the form doesn't know, too); labels and buttons are left out.
 */
public class SValueToJsonFactory implements TypeAdapterFactory {
    private final UniversalForm formControl;

    public SValueToJsonFactory(UniversalForm formControl) {
        this.formControl = formControl;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!SValue.class.isAssignableFrom(type.getRawType())) {
            return null;
        }
        return (TypeAdapter<T>) new TypeAdapter<SValue>() {
            @Override
            public void write(JsonWriter out, SValue value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                JsonElement json = value instanceof SFormValue && !(value instanceof STableValueBase)
                        ? formToJson((SFormValue) value) : valueToJson(value);
                gson.toJson(json, out);
            }

            @Override
            public SValue read(JsonReader in) {
                JsonElement json = JsonParser.parseReader(in);
                if (json == null || json.isJsonNull()) {
                    return null;
                }
                JsonObject object = json.getAsJsonObject();
                return object.has("formId") ? formFromJson(object) : valueFromJson(object);
            }
        };
    }

    private JsonObject formToJson(SFormValue form) {
        JsonObject json = new JsonObject();
        json.addProperty("formId", form.getControlId());
        json.addProperty("mode", form.getMode());
        if (form.getDatasourceItem() != null && form.getDatasourceItem().getPrimaryKey() != null) {
            json.addProperty("primaryKey", form.getDatasourceItem().getPrimaryKey());
        }
        json.add("values", valuesToJson(form));
        return json;
    }

    private JsonArray valuesToJson(SFormValue form) {
        JsonArray values = new JsonArray();
        for (SValue value : form.getValues()) {
            Control control = formControl != null ? formControl.getControlByControlId(value.getControlId()) : null;
            if (control == null || control instanceof FormInput) {
                values.add(valueToJson(value));
            }
        }
        return values;
    }

    private JsonObject valueToJson(SValue value) {
        JsonObject json = new JsonObject();
        json.addProperty("controlId", value.getControlId());
        Control control = formControl != null ? formControl.getControlByControlId(value.getControlId()) : null;
        if (control != null) {
            json.addProperty("name", control.getName());
            json.addProperty("title", control.getTitle());
            if (control instanceof HasFieldId && ((HasFieldId) control).getFieldId() != null) {
                json.addProperty("fieldId", ((HasFieldId) control).getFieldId().getId());
            }
        }
        json.addProperty("type", typeOf(value));
        json.addProperty("value", value.toString());
        if (value instanceof SCalendarValue) {
            SCalendarValue calendar = (SCalendarValue) value;
            json.addProperty("format", calendar.getFormat().name().replace("_", "").toLowerCase(Locale.US));
            json.addProperty("utc", calendar.isEmpty() || calendar.getCalendar() == null ? ""
                    : DateTimeUtils.formatLocalDateTimeToUTC(calendar.getFormat(), calendar.getCalendar().getTime()));
        } else if (value instanceof SBooleanValue) {
            json.addProperty("text", value.isEmpty() ? "" : value.getTextValue());
        } else if (value instanceof SRadioInputValue) {
            json.addProperty("value", value.getTextValue());
            json.addProperty("checked", ((SRadioInputValue) value).isChecked());
        } else if (value instanceof SListValue) {
            JsonArray items = new JsonArray();
            for (String item : ((SListValue) value).getData()) {
                items.add(item);
            }
            json.add("items", items);
        } else if (value instanceof SLocationValue) {
            SLocationValue location = (SLocationValue) value;
            if (!location.isEmpty()) {
                json.addProperty("latitude", location.getLatitude());
                json.addProperty("longitude", location.getLongitude());
            }
            json.addProperty("address", location.getDescription());
            json.addProperty("mapImage", location.getPath());
        } else if (value instanceof SCodeValue) {
            json.addProperty("image", ((SCodeValue) value).getPath());
        } else if (value instanceof SVideoValue) {
            json.addProperty("thumbnail", ((SVideoValue) value).getThumbnail());
        } else if (value instanceof SDocumentValue) {
            json.addProperty("preview", ((SDocumentValue) value).getPreviewPath());
        } else if (value instanceof SPhotoSetValue) {
            JsonArray items = new JsonArray();
            for (SPhotoSetValue.PhotoItem item : ((SPhotoSetValue) value).getData()) {
                JsonObject photo = new JsonObject();
                photo.addProperty("url", item.getUrl());
                photo.addProperty("thumbnail", item.getThumbnail());
                items.add(photo);
            }
            json.add("items", items);
            json.addProperty("value", value.isEmpty() ? "" : value.getTextValue());
        } else if (value instanceof SAddressInputValue) {
            SAddressInputValue.Address address = ((SAddressInputValue) value).getAddress();
            json.addProperty("value", value.isEmpty() ? "" : value.getTextValue());
            if (address != null) {
                JsonObject parts = new JsonObject();
                parts.addProperty("line1", address.getLine1());
                parts.addProperty("line2", address.getLine2());
                parts.addProperty("city", address.getCity());
                parts.addProperty("state", address.getState());
                parts.addProperty("zip", address.getZip());
                parts.addProperty("country", address.getCountry());
                json.add("address", parts);
            }
        } else if (value instanceof SCardInputValue) {
            json.addProperty("value", value.isEmpty() ? "" : value.getTextValue());
        } else if (value instanceof STableValueBase) {
            JsonArray rows = new JsonArray();
            for (SFormValue row : ((STableValueBase) value).getRows()) {
                JsonObject rowJson = new JsonObject();
                rowJson.add("values", valuesToJson(row));
                rows.add(rowJson);
            }
            json.add("rows", rows);
            json.addProperty("value", String.valueOf(rows.size()));
        } else if (value instanceof SFormValue) {
            json.add("values", valuesToJson((SFormValue) value));
            json.remove("value");
        }
        return json;
    }

    private static String typeOf(SValue value) {
        if (value instanceof STableValueBase) {
            return "table";
        } else if (value instanceof SFormValue) {
            return "form";
        } else if (value instanceof SNumericValue) {
            return "number";
        } else if (value instanceof SCalendarValue) {
            return "date";
        } else if (value instanceof SBooleanValue) {
            return "boolean";
        } else if (value instanceof SRadioInputValue) {
            return "radio";
        } else if (value instanceof SListValue) {
            return "list";
        } else if (value instanceof SLocationValue) {
            return "location";
        } else if (value instanceof SCodeValue) {
            return "code";
        } else if (value instanceof SVideoValue) {
            return "video";
        } else if (value instanceof SAudioValue) {
            return "audio";
        } else if (value instanceof SDocumentValue) {
            return "document";
        } else if (value instanceof SImageValue) {
            return "image";
        } else if (value instanceof SPhotoSetValue) {
            return "photoset";
        } else if (value instanceof SAddressInputValue) {
            return "address";
        } else if (value instanceof SCardInputValue) {
            return "card";
        }
        return "text";
    }

    private SFormValue formFromJson(JsonObject json) {
        SFormValue form = new SFormValue(string(json, "formId"));
        if (json.has("mode")) {
            form.setMode(json.get("mode").getAsInt());
        }
        readValues(form, json.getAsJsonArray("values"));
        return form;
    }

    private void readValues(SFormValue form, JsonArray values) {
        if (values != null) {
            for (JsonElement element : values) {
                form.addControlValue(valueFromJson(element.getAsJsonObject()));
            }
        }
    }

    private SValue valueFromJson(JsonObject json) {
        String controlId = string(json, "controlId");
        String text = string(json, "value");
        SValue value;
        switch (string(json, "type")) {
            case "number":
                value = new SNumericValue(controlId);
                value.setTextValue(text);
                return value;
            case "date": {
                SCalendarValue calendar = new SCalendarValue(controlId);
                DataType format = DataType.resolveType(string(json, "format"));
                calendar.setFormat(format);
                calendar.setEmpty(true);
                String utc = string(json, "utc");
                if (!utc.isEmpty()) {
                    try {
                        Calendar date = Calendar.getInstance();
                        date.setTime(DateTimeUtils.parseUTCStringDate(utc, string(json, "format")));
                        calendar.setCalendar(date);
                        calendar.setEmpty(false);
                    } catch (ParseException e) {
                        calendar.setEmpty(true);
                    }
                }
                return calendar;
            }
            case "boolean": {
                SBooleanValue bool = new SBooleanValue(controlId);
                bool.setChecked("true".equals(text));
                bool.setEmpty(text.isEmpty());
                String label = string(json, "text");
                if (!label.isEmpty() && !label.equals(text)) {
                    if (bool.isChecked()) {
                        bool.setYesValue(label);
                    } else {
                        bool.setNoValue(label);
                    }
                }
                return bool;
            }
            case "radio": {
                SRadioInputValue radio = new SRadioInputValue();
                radio.setControlId(controlId);
                radio.setTextValue(text);
                radio.setChecked(json.has("checked") && json.get("checked").getAsBoolean());
                return radio;
            }
            case "list": {
                SListValue list = new SListValue(controlId);
                Set<String> items = new LinkedHashSet<>();
                if (json.has("items")) {
                    for (JsonElement item : json.getAsJsonArray("items")) {
                        items.add(item.getAsString());
                    }
                }
                list.setData(items);
                list.setEmpty(items.isEmpty());
                return list;
            }
            case "location": {
                SLocationValue location = json.has("latitude")
                        ? new SLocationValue(json.get("latitude").getAsDouble(), json.get("longitude").getAsDouble(), string(json, "address"))
                        : SLocationValue.createEmpty();
                location.setControlId(controlId);
                location.setPath(nullIfEmpty(string(json, "mapImage")));
                return location;
            }
            case "code": {
                SCodeValue code = new SCodeValue(controlId);
                code.setTextValue(text);
                code.setPath(nullIfEmpty(string(json, "image")));
                code.setEmpty(text.isEmpty());
                return code;
            }
            case "video": {
                SVideoValue video = new SVideoValue(controlId);
                video.setThumbnail(nullIfEmpty(string(json, "thumbnail")));
                return file(video, text);
            }
            case "audio":
                return file(new SAudioValue(controlId), text);
            case "document": {
                SDocumentValue document = new SDocumentValue(controlId);
                document.setPreviewPath(nullIfEmpty(string(json, "preview")));
                return file(document, text);
            }
            case "image":
                return file(new SImageValue(controlId), text);
            case "photoset": {
                SPhotoSetValue photos = new SPhotoSetValue(controlId);
                if (json.has("items")) {
                    for (JsonElement item : json.getAsJsonArray("items")) {
                        SPhotoSetValue.PhotoItem photo = new SPhotoSetValue.PhotoItem();
                        photo.setUrl(string(item.getAsJsonObject(), "url"));
                        photo.setThumbnail(nullIfEmpty(string(item.getAsJsonObject(), "thumbnail")));
                        photos.getData().add(photo);
                    }
                }
                return photos;
            }
            case "address": {
                SAddressInputValue address = new SAddressInputValue(controlId);
                if (json.has("address") && json.get("address").isJsonObject()) {
                    JsonObject parts = json.getAsJsonObject("address");
                    address.setAddress(new SAddressInputValue.Address().setline1(string(parts, "line1")).setline2(string(parts, "line2"))
                            .setCity(string(parts, "city")).setState(string(parts, "state")).setZip(string(parts, "zip"))
                            .setCountry(string(parts, "country")));
                }
                return address;
            }
            case "table": {
                STableInputValue table = new STableInputValue(controlId);
                table.setEmpty(true);
                if (json.has("rows")) {
                    for (JsonElement rowElement : json.getAsJsonArray("rows")) {
                        SFormValue row = new SFormValue(controlId);
                        readValues(row, rowElement.getAsJsonObject().getAsJsonArray("values"));
                        table.add(row);
                    }
                }
                return table;
            }
            case "form": {
                SFormValue form = new SFormValue(controlId);
                readValues(form, json.getAsJsonArray("values"));
                return form;
            }
            default:
                value = new SValue(controlId);
                value.setTextValue(text);
                value.setEmpty(text.isEmpty());
                return value;
        }
    }

    private static SFileValue file(SFileValue value, String path) {
        value.setPath(nullIfEmpty(path));
        value.setEmpty(path.isEmpty());
        return value;
    }

    private static String nullIfEmpty(String text) {
        return text == null || text.isEmpty() ? null : text;
    }

    private static String string(JsonObject json, String key) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }
}
