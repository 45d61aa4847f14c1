/*
 * Persists one form submission task as an ORMLite row in the SubmitTasks table. Each row holds the
 * captured form value and its action list as serialized blobs, timestamps, a finished flag, a
 * linked SubmitInfoRecord row and the report format the user picked. It also holds a text field
 * with an enum naming the UniversalForm subclass it belongs to. The copy constructor builds a
 * fresh, unsaved duplicate of an existing task. The nested enums convert between form instances,
 * stored type names and concrete classes, and between integer codes and report formats.
 */
package com.solrafen.snappii.database.orm;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.SignUpControl;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.UniversalFormControl;
import com.solrafen.snappii.config.controls.dynamic.AdvancedControlCustomForm;
import com.solrafen.snappii.config.controls.dynamic.AdvancedControlDefaultForm;
import com.solrafen.snappii.config.controls.dynamic.AdvancedControlDetailWrapper;
import com.solrafen.snappii.config.controls.dynamic.ListInputAddEditForm;
import com.solrafen.snappii.database.Actions;
import com.solrafen.snappii.values.SFormValue;

import java.util.Date;

@Keep
@DatabaseTable(tableName = "SubmitTasks")
public class FormSubmitTaskRecord {
    /**
     * Public so queries can name columns; changing a value changes the SQL column name this
     * mapping expects.
     */
    public static final String PRIMARY_KEY_COLUMN = "id";
    public static final String ACTIONS_COLUMN = "actions";
    public static final String FORM_VALUE_COLUMN = "formValue";
    public static final String UPDATED_AT_COLUMN = "lastUpdateAt";
    public static final String CREATED_AT_COLUMN = "createdAt";
    public static final String FINISHED_COLUMN = "finished";
    public static final String SUBMIT_INFO_COLUMN = "submitInfo";
    public static final String USER_REPORT_FORMAT_COLUMN = "user_format";
    public static final String UNIVERSAL_FORM_CONTROL_COLUMN = "universalFormControl";
    public static final String UNIVERSAL_FORM_CONTROL_TYPE_COLUMN = "universalFormControlType";
    public static final String IS_SUCCESSFULLY_PREPARED_COLUMN = "isSuccessfullyPrepared";
    public static final String FORM_REQUEST_ID_COLUMN = "formRequestId";
    /**
     * Null until the row is first created; ORMLite then writes the generated id back into this
     * field.
     */
    @DatabaseField(generatedId = true, columnName = PRIMARY_KEY_COLUMN)
    private Integer id;
    /**
     * Stored as Java-serialized bytes, so Actions and everything it holds must be Serializable; a
     * task built with the no-arg constructor starts with an empty Actions rather than null.
     */
    @DatabaseField(columnName = ACTIONS_COLUMN, dataType = DataType.SERIALIZABLE)
    private Actions actions = new Actions();
    @DatabaseField(columnName = FORM_VALUE_COLUMN, dataType = DataType.SERIALIZABLE)
    private SFormValue formValue;
    @DatabaseField(columnName = CREATED_AT_COLUMN)
    private Date createdAt;
    @DatabaseField(columnName = UPDATED_AT_COLUMN)
    private Date lastUpdateAt;
    @DatabaseField(columnName = FINISHED_COLUMN)
    private boolean finished;
    /**
     * The column holds only the foreign id: foreignAutoCreate inserts the SubmitInfoRecord when
     * this task is created if it has no id yet, and foreignAutoRefresh loads its full fields
     * whenever a task is queried.
     */
    @DatabaseField(columnName = SUBMIT_INFO_COLUMN, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private SubmitInfoRecord submitInfo;
    /**
     * ORMLite stores the enum by its constant name, not by the integer code kept inside
     * UserChosenReportType.
     */
    @DatabaseField(columnName = USER_REPORT_FORMAT_COLUMN)
    private UserChosenReportType userChosenReportType = UserChosenReportType.DEFAULT;
    /**
     * Paired with universalFormControlType, which names the UniversalForm subclass this text
     * belongs to.
     */
    @DatabaseField(columnName = UNIVERSAL_FORM_CONTROL_COLUMN)
    private String universalFormControl;
    @DatabaseField(columnName = UNIVERSAL_FORM_CONTROL_TYPE_COLUMN)
    private UniversalFormControlType universalFormControlType;
    @DatabaseField(columnName = IS_SUCCESSFULLY_PREPARED_COLUMN)
    private boolean isSuccessfullyPrepared;
    @DatabaseField(columnName = FORM_REQUEST_ID_COLUMN)
    private String formRequestId;

    public FormSubmitTaskRecord() {
    }

    /**
     * Builds an unsaved duplicate: id stays null, so creating it inserts a new row with a fresh
     * generated id. The source must have non-null formValue, createdAt and lastUpdateAt, or this
     * throws NullPointerException. The dates are copied into new Date objects, so changing one
     * task's timestamps does not move the other's.
     */
    public FormSubmitTaskRecord(FormSubmitTaskRecord task) {
        // The clone keeps the same control id as the source form value.
        formValue = task.formValue.clone(task.formValue.getControlId());
        createdAt = new Date(task.createdAt.getTime());
        lastUpdateAt = new Date(task.lastUpdateAt.getTime());
        finished = task.finished;
        userChosenReportType = task.userChosenReportType;
        // A fresh Actions object is filled from the source's list, so the two tasks do not share
        // one Actions instance; the entries themselves are added as the same objects.
        actions = new Actions();
        actions.getList().addAll(task.getActions().getList());
        // Because of foreignAutoCreate, saving the copy inserts this SubmitInfoRecord as its own
        // row if it has no id yet.
        submitInfo = new SubmitInfoRecord(task.getSubmitInfo());
        universalFormControl = task.universalFormControl;
        universalFormControlType = task.getUniversalFormControlType();
        isSuccessfullyPrepared = task.isSuccessfullyPrepared;
        formRequestId = task.formRequestId;
    }

    public Actions getActions() {
        return actions;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public String getFormRequestId() {
        return formRequestId;
    }

    public SFormValue getFormValue() {
        return formValue;
    }

    public Integer getId() {
        return id;
    }

    public Date getLastUpdateAt() {
        return lastUpdateAt;
    }

    public SubmitInfoRecord getSubmitInfo() {
        return submitInfo;
    }

    public String getUniversalFormControl() {
        return universalFormControl;
    }

    public UniversalFormControlType getUniversalFormControlType() {
        return universalFormControlType;
    }

    public UserChosenReportType getUserChosenReportType() {
        return userChosenReportType;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isSuccessfullyPrepared() {
        return isSuccessfullyPrepared;
    }

    public void setActions(Actions actions) {
        this.actions = actions;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setFormRequestId(String formRequestId) {
        this.formRequestId = formRequestId;
    }

    public void setFormValue(SFormValue formValue) {
        this.formValue = formValue;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLastUpdateAt(Date lastUpdateAt) {
        this.lastUpdateAt = lastUpdateAt;
    }

    public void setSubmitInfo(SubmitInfoRecord submitInfo) {
        this.submitInfo = submitInfo;
    }

    public void setSuccessfullyPrepared(final boolean successfullyPrepared) {
        isSuccessfullyPrepared = successfullyPrepared;
    }

    public void setUniversalFormControl(String universalFormControl) {
        this.universalFormControl = universalFormControl;
    }

    public void setUniversalFormControlType(UniversalFormControlType universalFormControlType) {
        this.universalFormControlType = universalFormControlType;
    }

    public void setUserChosenReportType(UserChosenReportType userChosenReportType) {
        this.userChosenReportType = userChosenReportType;
    }

    /**
     * Stored by constant name, so renaming a constant leaves rows saved under the old name unable
     * to map back to it.
     */
    public enum UniversalFormControlType {
        ADVANCED_CONTROL_CUSTOM_FORM,
        ADVANCED_CONTROL_DEFAULT_FORM,
        ADVANCED_CONTROL_DETAIL_WRAPPER,
        LIST_INPUT_ADD_EDIT_FORM,
        LOGIN_CONTROL,
        SIGN_UP_CONTROL,
        PAYMENT_CONTROL,
        PDF_FORM_CONTROL,
        UNIVERSAL_FORM_CONTROL;

        /**
         * Maps a stored type back to its concrete class, e.g. PDF_FORM_CONTROL gives
         * PdfFormControl.class. A null type throws NullPointerException at the switch.
         */
        public static Class<? extends UniversalForm> getClazz(UniversalFormControlType type) {
            Class<? extends UniversalForm> result = null;
            switch (type) {
                case ADVANCED_CONTROL_CUSTOM_FORM:
                    result = AdvancedControlCustomForm.class;
                    break;
                case ADVANCED_CONTROL_DEFAULT_FORM:
                    result = AdvancedControlDefaultForm.class;
                    break;
                case ADVANCED_CONTROL_DETAIL_WRAPPER:
                    result = AdvancedControlDetailWrapper.class;
                    break;
                case LIST_INPUT_ADD_EDIT_FORM:
                    result = ListInputAddEditForm.class;
                    break;
                case LOGIN_CONTROL:
                    result = LoginControl.class;
                    break;
                case SIGN_UP_CONTROL:
                    result = SignUpControl.class;
                    break;
                case PAYMENT_CONTROL:
                    result = PaymentControl.class;
                    break;
                case PDF_FORM_CONTROL:
                    result = PdfFormControl.class;
                    break;
                case UNIVERSAL_FORM_CONTROL:
                    result = UniversalFormControl.class;
                    break;
            }

            return result;
        }

        /**
         * Inverse of getClazz: the first instanceof test that matches decides the type, so if one
         * listed class extends another, the subclass test must come before its parent's. A null
         * form, or one matching none of the nine classes, returns null.
         */
        public static UniversalFormControlType getControlType(UniversalForm form) {
            UniversalFormControlType type = null;
            if (form instanceof AdvancedControlCustomForm) {
                type = ADVANCED_CONTROL_CUSTOM_FORM;
            } else if (form instanceof AdvancedControlDefaultForm) {
                type = ADVANCED_CONTROL_DEFAULT_FORM;
            } else if (form instanceof AdvancedControlDetailWrapper) {
                type = ADVANCED_CONTROL_DETAIL_WRAPPER;
            } else if (form instanceof ListInputAddEditForm) {
                type = LIST_INPUT_ADD_EDIT_FORM;
            } else if (form instanceof SignUpControl) {
                type = SIGN_UP_CONTROL;
            } else if (form instanceof LoginControl) {
                type = LOGIN_CONTROL;
            } else if (form instanceof PaymentControl) {
                type = PAYMENT_CONTROL;
            } else if (form instanceof PdfFormControl) {
                type = PDF_FORM_CONTROL;
            } else if (form instanceof UniversalFormControl) {
                type = UNIVERSAL_FORM_CONTROL;
            }

            return type;
        }
    }

    /**
     * Report format the user selected, each constant carrying an integer code from 0 to 3.
     */
    public enum UserChosenReportType {
        DEFAULT(0),
        XLS(1),
        PDF(2),
        BOTH(3);

        private final int value;

        UserChosenReportType(int value) {
            this.value = value;
        }

        /**
         * Looks up a constant by its integer code, e.g. 2 gives PDF; any code outside 0 to 3, such
         * as 7 or -1, falls back to DEFAULT instead of failing.
         */
        public static UserChosenReportType fromValue(int type) {
            for (UserChosenReportType value : values()) {
                if (value.value == type) {
                    return value;
                }
            }

            return DEFAULT;
        }
    }

}
