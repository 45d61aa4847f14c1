package com.solrafen.snappii.config.controls;

/**
 * The kind of value an input or a calculated field holds; it decides keyboard, validation and date
 * format.
 */
public enum DataType {
    TEXT, NUMBER, CURRENCY, EMAIL, PHONE, ZIP, SSN, PASSWORD, WEB_SITE, CUSTOM,
    DATE, TIME, DATETIME, FULL_TIME, SERIALIZABLE;

    /**
     * Maps a config data type or a data-source field type ("numeric", "datetime", "fulltime"...)
     * to its DataType; anything unknown is TEXT.
     */
    public static DataType resolveType(String type) {
        if (type == null) {
            return TEXT;
        }
        switch (type.toLowerCase()) {
            case "number":
            case "numeric":
                return NUMBER;
            case "currency":
                return CURRENCY;
            case "email":
                return EMAIL;
            case "phone":
                return PHONE;
            case "zip":
                return ZIP;
            case "ssn":
                return SSN;
            case "password":
                return PASSWORD;
            case "website":
            case "web_site":
            case "url":
                return WEB_SITE;
            case "custom":
                return CUSTOM;
            case "date":
                return DATE;
            case "time":
                return TIME;
            case "datetime":
                return DATETIME;
            case "fulltime":
            case "full_time":
                return FULL_TIME;
            case "serializable":
            case "datasourceitem":
                return SERIALIZABLE;
            default:
                return TEXT;
        }
    }
}
