/*
 * Shared base for photo form inputs. It stores the bound field, the resolution, a memo flag and a
 * bitmask of allowed actions. The take-photo and choose-from-library queries each test one bit of
 * that mask through isActionAllowed, and a mask of zero marks the input read-only.
 */
package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

public abstract class BasePhotoInput extends FormInput implements HasFieldId {

    /**
     * Flag corresponding to photo capture capability.
     */
    private static final int TAKE_PHOTO_FLAG = 0x01;

    /**
     * Flag corresponding to choosing photo from the device storage.
     */
    private static final int CHOOSE_FROM_LIBRARY_FLAG = 0x02;

    private FieldId fieldId = FieldId.EMPTY;

    private int resolution;

    private boolean isAllowMemos;

    /**
     * A bitmask made from TAKE_PHOTO_FLAG (1) and CHOOSE_FROM_LIBRARY_FLAG (2). For example, 3
     * allows both actions, 2 allows only the library, and 0 allows neither.
     */
    private int allowedActions = 0;

    public BasePhotoInput() {
        super();
    }

    public BasePhotoInput(SnappiiButton paramsObject) {
        super(paramsObject);
    }

    private boolean isActionAllowed(int flag) {
        // True only when every bit of flag is set. With a mask of 2, flag 1 gives 2 & 1 = 0, which
        // is false, while flag 2 gives 2 & 2 = 2, which is true.
        return (getAllowedActions() & flag) == flag;
    }

    /**
     * Package-private, so outside code reads the mask through the isAllow… methods instead.
     */
    int getAllowedActions() {
        return allowedActions;
    }

    @Override
    public FieldId getFieldId() {
        return fieldId;
    }

    public int getResolution() {
        return resolution;
    }

    public boolean isAllowChooseFromLibrary() {
        return isActionAllowed(CHOOSE_FROM_LIBRARY_FLAG);
    }

    public boolean isAllowMemos() {
        return isAllowMemos;
    }

    public boolean isAllowTakePhoto() {
        return isActionAllowed(TAKE_PHOTO_FLAG);
    }

    public boolean isReadOnly() {
        // Only a mask of exactly zero counts as read-only. A mask such as 4, which sets neither
        // known bit, is not read-only, yet it allows neither action.
        return allowedActions == 0;
    }

    public void setAllowMemos(boolean isAllowMemos) {
        this.isAllowMemos = isAllowMemos;
    }

    public void setAllowedActions(int allowedActions) {
        this.allowedActions = allowedActions;
    }

    public void setFieldId(FieldId fieldId) {
        this.fieldId = fieldId;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

}
