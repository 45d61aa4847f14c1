package com.solrafen.snappii.values;

import com.solrafen.snappii.config.controls.FileUploadInput;

import java.util.HashMap;

/**
 * A file-upload button (xlsx into a data source): the chosen file, how rows are added and the
 * upload template (data-source field id -> column, filled by the button's mapping formulas).
 */
public class SDataUploadValue extends SImageValue {
    private static final long serialVersionUID = 1L;

    private FileUploadInput.DocumentType documentType;
    private String addType;
    private String loadedPath;
    private HashMap<String, String> fieldsMapping = new HashMap<>();

    public SDataUploadValue(String controlId) {
        super(controlId);
    }

    @Override
    public SDataUploadValue clone(String controlId) {
        SDataUploadValue value = (SDataUploadValue) super.clone(controlId);
        value.fieldsMapping = new HashMap<>(fieldsMapping);
        return value;
    }

    public String getAddType() {
        return addType;
    }

    public FileUploadInput.DocumentType getDocumentType() {
        return documentType;
    }

    public HashMap<String, String> getFieldsMapping() {
        return fieldsMapping;
    }

    public String getLoadedPath() {
        return loadedPath;
    }

    public void setAddType(String addType) {
        this.addType = addType;
    }

    public void setDocumentType(FileUploadInput.DocumentType documentType) {
        this.documentType = documentType;
    }

    public void setFormulasFields(String fieldId, String value) {
        if (fieldId != null) {
            fieldsMapping.put(fieldId, value);
        }
    }

    public void setLoadedPath(String loadedPath) {
        this.loadedPath = loadedPath;
    }
}
