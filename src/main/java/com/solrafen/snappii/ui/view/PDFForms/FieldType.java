/*
 * Lists the form field kinds, each keyed by a type string plus a subtype that is empty for the
 * plain kinds; fromString maps a parsed pair back to its constant.
 */
package com.solrafen.snappii.ui.view.PDFForms;

public enum FieldType {
    TEXT("text"),

    TEXT_NUMBER("text", "number"),
    TEXT_DATETIME("text", "datetime"),
    TEXT_TIME("text", "time"),
    TEXT_DATE("text", "date"),
    TEXT_LOCATION("text", "location"),
    TEXT_ADDRESS("text", "address"),
    TEXT_IMAGE("text", "image"),

    AUDIO("audio"),

    IMAGE("image"),
    SIGNATURE("image", "signature"),
    BARCODE_IMAGE("image", "barcode"),
    QR_CODE_IMAGE("image", "qrcode"),
    MAP_IMAGE("image", "map"),

    CHECKBOX("checkbox"),
    RADIO("radio"),
    DROPDOWN("dropdown"),
    STATIC_TEXT("staticText");

    public final String value;
    public final String subtype;

    FieldType(String value) {
        this.value = value;
        this.subtype = "";
    }

    FieldType(String value, String subtype) {
        this.value = value;
        this.subtype = subtype;
    }

    /**
     * Scans the constants for an exact match on both strings, so plain kinds need subtype "":
     * ("image", "signature") gives SIGNATURE and ("text", "") gives TEXT, while ("text", "phone")
     * or a null argument throws IllegalArgumentException. No two constants share a pair, so at
     * most one matches.
     */
    public static FieldType fromString(String value, String subtype) {
        for (FieldType f : FieldType.values()) {
            if (f.value.equals(value) && f.subtype.equals(subtype)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Unknown field type");
    }
}
