/*
 * Maps one row of the SaveFormValue table. Each row is keyed by a string id derived from the form
 * id and the data-source item key, which together must also be unique, and holds the serialized
 * form value.
 */
package com.solrafen.snappii.database.orm;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrafen.snappii.values.SFormValue;

@DatabaseTable(tableName = "SaveFormValue")
@Keep
public class SaveFormValueRecord {
    public static final String PRIMARY_KEY_COLUMN = "id";
    public static final String FORM_ID_COLUMN = "formId";
    public static final String DATASOURCE_ITEM_PRIMARY_EKY_COLUMN = "dataSourceItemPrimaryKey";
    @DatabaseField(columnName = PRIMARY_KEY_COLUMN, id = true)
    private String id;
    @DatabaseField(columnName = FORM_ID_COLUMN, uniqueCombo = true)
    private String formId;
    @DatabaseField(columnName = DATASOURCE_ITEM_PRIMARY_EKY_COLUMN, uniqueCombo = true)
    private String dataSourceItemPrimaryKey;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private SFormValue formValue;

    /**
     * Joins the two key parts with an underscore and writes an absent part as empty: form id f1
     * and key 42 give f1_42, and a null form id with key 42 gives _42.
     */
    private void composeId() {
        StringBuilder builder = new StringBuilder();
        builder.append(formId != null ? formId : "");
        builder.append("_");
        builder.append(dataSourceItemPrimaryKey != null ? dataSourceItemPrimaryKey : "");
        id = builder.toString();
    }

    public String getDataSourceItemPrimaryKey() {
        return this.dataSourceItemPrimaryKey;
    }

    public String getFormId() {
        return this.formId;
    }

    public SFormValue getFormValue() {
        return this.formValue;
    }

    public void setDataSourceItemPrimaryKey(String dataSourceItemPrimaryKey) {
        this.dataSourceItemPrimaryKey = dataSourceItemPrimaryKey;
        // Both setters recompute the id, so it stays in step with the current pair; set both parts
        // before saving.
        composeId();
    }

    public void setFormId(String formId) {
        this.formId = formId;
        composeId();
    }

    public void setFormValue(SFormValue formValue) {
        this.formValue = formValue;
    }
}
