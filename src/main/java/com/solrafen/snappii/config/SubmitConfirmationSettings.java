/*
 * Plain holder for the title, button labels and message of the submit confirmation popup, filled
 * from JSON by Gson.
 */
package com.solrafen.snappii.config;

import com.google.gson.annotations.SerializedName;

/**
 * Class for storing submit confirmation popup's data.
 */

public class SubmitConfirmationSettings {

    /**
     * The serialized names fix the JSON keys, so renaming a field does not change the format.
     * Fields whose key is absent stay null.
     */
    @SerializedName("popupTitle")
    private String popupTitle;

    /**
     * The JSON key is "popupOkTitle", with a lowercase k, even though the field uses "OK".
     */
    @SerializedName("popupOkTitle")
    private String popupOKTitle;

    @SerializedName("popupCancelTitle")
    private String popupCancelTitle;

    @SerializedName("popupMessage")
    private String popupMessage;

    public String getPopupTitle() {
        return popupTitle;
    }

    public String getPopupOKTitle() {
        return popupOKTitle;
    }

    public String getPopupCancelTitle() {
        return popupCancelTitle;
    }

    public String getPopupMessage() {
        return popupMessage;
    }
}
