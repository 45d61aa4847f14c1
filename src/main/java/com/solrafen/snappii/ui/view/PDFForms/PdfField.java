/*
 * Holds one form field's position, size, type, value and options, and converts it to and from Gson
 * JSON. fromJson reads a JSON object, requiring some keys and taking others only when present, and
 * returns null on any failure. toJson writes either a compact form or, with full set, a form that
 * also carries the id, default value and change flag. clear and reset return the value to blank or
 * to the default and keep isChanged in step; checkbox and radio fields use disableValue as their
 * off value.
 */
package com.solrafen.snappii.ui.view.PDFForms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class PdfField implements Serializable {
    private static final long serialVersionUID = -9085024575032293240L;

    public static final String ADDITIONAL_VALUE_LOCATION = "location";
    public static final String ADDITIONAL_VALUE_MAP_IMAGE = "map_image";

    public int page;
    public int left;
    public int top;
    public int width;
    public int height;
    public int fieldId;
    public String value;
    public String enableValue;
    public String disableValue;
    public Map<String, String> additionalValues;
    public FieldType itemType;
    public boolean isUserField;
    public boolean isInEditMode;
    public boolean canEditPositionAndSize;
    /**
     * Null means unset, and toJson then leaves out the multiline key.
     */
    public Boolean isMultiline = null;
    public int maxLength = -1; // no max
    public String name;
    public String defaultValue;
    public boolean isChanged;
    public List<Option> options;
    /**
     * Null means unset, and toJson then leaves out the fontSize key.
     */
    public Integer fontSize = null;
    public boolean isValid = true;

    public PdfField() {
        // Default ctor
    }

    /**
     * Copies every field; options are rebuilt from new Option instances, but additionalValues is
     * the same map object, so changing an entry in one copy shows in the other.
     */
    public PdfField(PdfField field) {
        this.page = field.page;
        this.left = field.left;
        this.top = field.top;
        this.width = field.width;
        this.height = field.height;
        this.fieldId = field.fieldId;
        this.value = field.value;
        this.enableValue = field.enableValue;
        this.disableValue = field.disableValue;
        this.additionalValues = field.additionalValues;
        this.itemType = field.itemType;
        this.isUserField = field.isUserField;
        this.isInEditMode = field.isInEditMode;
        this.canEditPositionAndSize = field.canEditPositionAndSize;
        this.isMultiline = field.isMultiline;
        this.maxLength = field.maxLength;
        this.name = field.name;
        this.defaultValue = field.defaultValue;
        this.isChanged = field.isChanged;

        if (field.options != null) {
            this.options = new ArrayList<Option>();

            for (Option o : field.options) {
                this.options.add(new Option(o));
            }
        }

        this.fontSize = field.fontSize;
        this.isValid = field.isValid;
    }

    /**
     * Keys fieldId, type, left, top, width, height, isUserField, isInEditMode and canEdit must be
     * present. A missing one, a value of the wrong JSON kind or an unknown type and subtype pair
     * throws inside the try, is logged and makes the method return null, so callers must check for
     * null.
     */
    public static PdfField fromJson(JsonObject json) {
        try {
            final PdfField field = new PdfField();

            field.fieldId = json.get("fieldId").getAsInt();

            // A missing subtype becomes "" so that plain kinds such as TEXT match in
            // FieldType.fromString.
            String subtype = json.has("subtype") ? json.get("subtype").getAsString() : "";
            field.itemType = FieldType.fromString(json.get("type").getAsString(), subtype);

            field.left = json.get("left").getAsInt();
            field.top = json.get("top").getAsInt();
            field.width = json.get("width").getAsInt();
            field.height = json.get("height").getAsInt();

            if (json.has("page")) {
                field.page = json.get("page").getAsInt();
            }

            field.value = json.has("value") ? json.get("value").getAsString() : null;
            field.isUserField = json.get("isUserField").getAsBoolean();
            field.isInEditMode = json.get("isInEditMode").getAsBoolean();
            field.canEditPositionAndSize = json.get("canEdit").getAsBoolean();

            if (json.has("isMultiline")) {
                field.isMultiline = json.get("isMultiline").getAsBoolean();
            }

            if (json.has("maxLength")) {
                field.maxLength = json.get("maxLength").getAsInt();
            }

            if (json.has("fontSize")) {
                // Read as a double and truncated toward zero, so 12.9 becomes 12.
                field.fontSize = (int) json.get("fontSize").getAsDouble();
            }

            // A present options key always yields a list, which is empty if the value is not an
            // array; an option with no title or value key gets "" for it.
            if (json.has("options")) {
                field.options = new ArrayList<Option>();

                if (json.get("options").isJsonArray()) {
                    final JsonArray options = json.get("options").getAsJsonArray();

                    for (int i = 0; i < options.size(); i++) {
                        final JsonObject object = options.get(i).getAsJsonObject();
                        final String title = object.has("title") ? object.get("title").getAsString() : "";
                        final String value = object.has("value") ? object.get("value").getAsString() : "";

                        field.options.add(new Option(title, value));
                    }
                }
            }

            if (json.has("name")) {
                field.name = json.get("name").getAsString();
            }

            // disableValue is read only together with enableValue and must then be present too, or
            // the parse fails and returns null.
            if (json.has("enableValue")) {
                field.enableValue = json.get("enableValue").getAsString();
                field.disableValue = json.get("disableValue").getAsString();
            }

            if (json.has("isValid")) {
                field.isValid = json.get("isValid").getAsBoolean();
            }

            // An explicit JSON null is skipped, leaving defaultValue null.
            if (json.has("defaultValue") && !json.get("defaultValue").isJsonNull()) {
                field.defaultValue = json.get("defaultValue").getAsString();
            }

            if (json.has("isChanged")) {
                field.isChanged = json.get("isChanged").getAsBoolean();
            }

            if (json.has("additionalValues")) {
                // The field is new, so this map starts null and a HashMap is created; a nested
                // object or array as an entry value makes getAsString throw, and the whole parse
                // returns null.
                Map<String, String> additionalValues = field.additionalValues;

                if (additionalValues == null) {
                    additionalValues = new HashMap<>();
                    field.additionalValues = additionalValues;
                } else {
                    additionalValues.clear();
                }

                JsonObject jsonAdditionalValues = json.getAsJsonObject("additionalValues");

                for (Map.Entry<String, JsonElement> entry : jsonAdditionalValues.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue().getAsString();

                    additionalValues.put(key, value);
                }
            }

            return field;
        } catch (Exception e) {
            Timber.e(e, "Error while parsing " + json + ". " + e.getMessage());
            return null;
        }
    }

    /**
     * Errors in parsing the string, or a top-level value that is not an object, are thrown to the
     * caller because they happen before the try in the overload above; only errors in reading the
     * fields become a null result.
     */
    public static PdfField fromJson(String sField) {
        JsonParser parser = new JsonParser();

        final JsonObject json = parser.parse(sField).getAsJsonObject();

        return fromJson(json);
    }

    /**
     * Blanks the value, using disableValue for checkbox and radio fields; isChanged is true only
     * when a non-blank default exists. For example, a text field with default "N/A" gets value ""
     * and isChanged true.
     */
    public void clear() {
        value = itemType == FieldType.CHECKBOX || itemType == FieldType.RADIO ? disableValue : "";
        isChanged = StringUtils.isNotBlank(defaultValue);
    }

    /**
     * Restores the default if it is not blank, otherwise the same off value clear uses, and marks
     * the field unchanged; a checkbox with default "" gets disableValue.
     */
    public void reset() {
        isChanged = false;
        value = StringUtils.isNotBlank(defaultValue) ? defaultValue : itemType == FieldType.CHECKBOX || itemType == FieldType.RADIO ? disableValue : "";
    }

    public JsonElement toJson() {
        return toJson(false);
    }

    /**
     * The compact form writes "predefined", which is true for non-user fields other than
     * SIGNATURE, IMAGE and MAP_IMAGE: a non-user TEXT gives true and a SIGNATURE gives false. The
     * full form writes "isUserField" instead and adds the subtype even when empty, plus fieldId,
     * defaultValue and isChanged.
     */
    public JsonElement toJson(boolean full) {
        final JsonObject object = new JsonObject();

        object.addProperty(full ? "isUserField" : "predefined", full ? isUserField : !(FieldType.SIGNATURE == itemType || FieldType.IMAGE == itemType || FieldType.MAP_IMAGE == itemType) && !isUserField);
        // Gson's addProperty writes a null String as JSON null.
        object.addProperty("value", value);

        object.addProperty("type", itemType.value);

        if (full || StringUtils.isNotBlank(itemType.subtype)) {
            object.addProperty("subtype", itemType.subtype);
        }

        if (full) {
            object.addProperty("fieldId", fieldId);
            object.addProperty("defaultValue", defaultValue);

            object.addProperty("isChanged", isChanged);
        }

        object.addProperty("page", page);
        object.addProperty("left", left);
        object.addProperty("top", top);
        object.addProperty("width", width);
        object.addProperty("height", height);

        // name and enableValue are written only when not blank.
        if (StringUtils.isNotBlank(name)) {
            object.addProperty("name", name);
        }

        if (StringUtils.isNotBlank(enableValue)) {
            object.addProperty("enableValue", enableValue);
        }

        if (fontSize != null) {
            object.addProperty("fontSize", fontSize);
        }

        if (isMultiline != null) {
            // The key depends on the form: "isMultiline" when full, "multiline" otherwise.
            object.addProperty(full ? "isMultiline" : "multiline", isMultiline);
        }

        // Each option becomes an object with title and value; a null list leaves the key out,
        // while an empty list writes [].
        if (options != null) {
            final JsonArray optionsArray = new JsonArray();

            for (Option o : options) {
                final JsonObject optionJson = new JsonObject();

                optionJson.addProperty("title", o.title);
                optionJson.addProperty("value", o.value);

                optionsArray.add(optionJson);
            }

            object.add("options", optionsArray);
        }

        return object;
    }
}
