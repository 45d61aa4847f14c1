package com.solrafen.snappii.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A button that picks a phone contact and fills inputs of the form with its details
 * ("formulaFields": input "fieldId" and contact "formula" such as <personEmail>).
 */
public class SelectContactButton extends SnappiiButton {

    private List<FieldValue> fields = new ArrayList<>();

    public SelectContactButton(Control control) {
        super(control);
    }

    public List<FieldValue> getFields() {
        return fields;
    }

    public static class FieldValue {
        private final String fieldId;
        private final String formula;

        public FieldValue(String fieldId, String formula) {
            this.fieldId = fieldId;
            this.formula = formula;
        }

        public String getFieldId() {
            return fieldId;
        }

        public String getFormula() {
            return formula;
        }
    }

    public void setFieldsFromJsonArray(JsonArray array) {
        fields.clear();
        for (JsonElement element : array) {
            JsonObject item = element.getAsJsonObject();
            fields.add(new FieldValue(item.get("fieldId").getAsString(), item.get("formula").getAsString()));
        }
    }
}
