/*
 * Describes a form input that records audio into a field, holding the bound field id, the maximum
 * duration and the recording quality. It is created empty or copied from a SnappiiButton's
 * parameters, and is then filled through setters.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public class AudioInput extends FormInput implements HasFieldId {

    /**
     * Starts as FieldId.EMPTY, so getFieldId is non-null until a setter replaces it.
     */
    private FieldId fieldId = FieldId.EMPTY;

    /**
     * Maximum recording audio time. Default value equals to 0.
     */
    private int maxDuration;

    /**
     * Audio Quality. Default value is medium audio quality.
     */
    private RecordQuality recordQuality = RecordQuality.MEDIUM;

    public AudioInput() {
        super();
    }

    public AudioInput(SnappiiButton paramsObject) {
        super(paramsObject);
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public RecordQuality getRecordQuality() {
        return recordQuality;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setRecordQuality(RecordQuality recordQuality) {
        this.recordQuality = recordQuality;
    }

}
