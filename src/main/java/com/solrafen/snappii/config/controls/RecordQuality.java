package com.solrafen.snappii.config.controls;

/**
 * Recording quality of an audio or video input ("quality": low, medium or high).
 */
public enum RecordQuality {
    LOW, MEDIUM, HIGH;

    public static RecordQuality fromString(String value) {
        if ("low".equalsIgnoreCase(value)) {
            return LOW;
        }
        if ("high".equalsIgnoreCase(value)) {
            return HIGH;
        }
        return MEDIUM;
    }
}
