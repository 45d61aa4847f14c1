package com.solrafen.snappii.config.controls;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.config.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * A button ("DataUploadButton") that uploads a spreadsheet ("documentType" xls) into a data source
 * ("dataSourceId"), adding its rows or replacing the data ("addType"); "fieldsMapping" fills fields
 * of each row with formulas over the form.
 */
public class FileUploadInput extends SnappiiButton {

    public enum DocumentType {
        XLS, ANY
    }

    private DocumentType documentType = DocumentType.XLS;
    private String addType = "add";
    private int datasourceId;
    private final List<DataMapping> fieldsMappings = new ArrayList<>();

    public FileUploadInput(Control control, JsonObject json, Config config) {
        super(control);
        JsonElement documentType = json.get("documentType");
        if (documentType != null && "any".equalsIgnoreCase(documentType.getAsString())) {
            this.documentType = DocumentType.ANY;
        }
        JsonElement addType = json.get("addType");
        if (addType != null && !addType.isJsonNull()) {
            this.addType = addType.getAsString();
        }
        JsonElement dataSourceId = json.get("dataSourceId");
        if (dataSourceId != null && !dataSourceId.isJsonNull()) {
            datasourceId = dataSourceId.getAsInt();
        }
        JsonElement mappings = json.get("fieldsMapping");
        if (mappings != null && mappings.isJsonArray()) {
            for (JsonElement element : mappings.getAsJsonArray()) {
                fieldsMappings.add(DataMapping.parseFromJson(element.getAsJsonObject()));
            }
        }
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public String getAddType() {
        return addType;
    }

    public int getDatasourceId() {
        return datasourceId;
    }

    /**
     * Mappings whose "inputFieldId" is a formula computed over the form.
     */
    public List<DataMapping> getFieldsMappings() {
        return fieldsMappings;
    }

    /**
     * The data-source field that the mapping of this formula fills, or null.
     */
    public String getFieldIdByFormulaField(String formula) {
        for (DataMapping mapping : fieldsMappings) {
            if (mapping.getInputFieldId().equals(formula)) {
                return mapping.getFieldId();
            }
        }
        return null;
    }
}
