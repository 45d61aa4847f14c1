/*
 * Holds one shared report as read from JSON by Gson, with its content type, name, URL, ids and
 * completion flag. The nested Type enum maps MIME strings to a display title and falls back to
 * INVALID for anything unknown.
 */
package com.solrafen.snappii.ui.view;

import com.google.gson.annotations.SerializedName;

public class SharedReport {

    public enum Type {
        @SerializedName("application/pdf") PDF("application/pdf", "Pdf"),
        @SerializedName("application/vnd.ms-excel") XLS("application/vnd.ms-excel", "Excel"),
        @SerializedName("*/*") INVALID("*/*", "Unknown");

        private transient String value;
        private transient String title;

        /**
         * The MIME string and title are transient, so Gson skips them; enum constants are mapped
         * through their SerializedName values instead.
         */
        private Type(String value, String title) {
            this.value = value;
            this.title = title;
        }

        /**
         * Linear scan over the constants; an unmatched string such as "text/plain", or null,
         * returns INVALID rather than throwing.
         */
        public static Type fromValue(String value) {
            for (Type mc : Type.values()) {
                if (mc.getValue().equals(value)) {
                    return mc;
                }
            }

            return INVALID;
        }

        public String getTitle() {
            return title;
        }

        public String getValue() {
            return value;
        }
    }

    @SerializedName("reportContentType")
    public Type type;

    @SerializedName("reportName")
    public String name = "";

    @SerializedName("reportUrl")
    public String url = "";

    /**
     * Has no SerializedName, so under Gson's default naming it maps to the JSON key "formId".
     */
    public String formId = "";

    @SerializedName("reportId")
    public String reportId = "";

    @SerializedName("isComplete")
    public boolean isComplete = false;
}
