package com.solrafen.snappii.config.controls;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.ui.view.PDFForms.FieldType;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a field of a PDF form ("inputFieldId") to a data-source field ("fieldId", of type
 * "fieldType"); "fillFromDs" fills the PDF field from the edited item, and "subFields" name more
 * data-source fields that take the same value. A "fieldId" of "_dontuse_" submits nothing.
 */
public class PdfFormDataMapping {

    public static class SubField {
        private final String dsField;

        public SubField(String dsField) {
            this.dsField = dsField;
        }

        public String getDsField() {
            return dsField;
        }
    }

    private String inputFieldId = "";
    private String fieldId = "_dontuse_";
    private String fieldType = "text";
    private FieldType pdfFieldType = FieldType.TEXT;
    private boolean fillFromDs;
    private final List<SubField> subFields = new ArrayList<>();

    public static PdfFormDataMapping parseFromJson(JsonObject json) {
        PdfFormDataMapping mapping = new PdfFormDataMapping();
        mapping.inputFieldId = json.get("inputFieldId").getAsString();
        if (json.has("fieldId")) {
            mapping.fieldId = json.get("fieldId").getAsString().replace("<", "").replace(">", "");
        }
        if (json.has("fieldType")) {
            mapping.fieldType = json.get("fieldType").getAsString();
        }
        if (json.has("pdfFieldType")) {
            String subtype = json.has("pdfFieldSubtype") ? json.get("pdfFieldSubtype").getAsString() : "";
            try {
                mapping.pdfFieldType = FieldType.fromString(json.get("pdfFieldType").getAsString(), subtype);
            } catch (IllegalArgumentException e) {
                mapping.pdfFieldType = FieldType.TEXT;
            }
        }
        mapping.fillFromDs = json.has("fillFromDs") && json.get("fillFromDs").getAsInt() == 1;
        JsonElement subFields = json.get("subFields");
        if (subFields != null && subFields.isJsonArray()) {
            JsonArray array = subFields.getAsJsonArray();
            for (JsonElement element : array) {
                mapping.subFields.add(new SubField(element.getAsJsonObject().get("dsField").getAsString()));
            }
        }
        return mapping;
    }

    public String getInputFieldId() {
        return inputFieldId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public FieldType getPdfFieldType() {
        return pdfFieldType;
    }

    public boolean isFillFromDs() {
        return fillFromDs;
    }

    public boolean dontUse() {
        return fieldId == null || fieldId.isEmpty() || "_dontuse_".equals(fieldId);
    }

    public List<SubField> getSubFields() {
        return subFields;
    }
}
