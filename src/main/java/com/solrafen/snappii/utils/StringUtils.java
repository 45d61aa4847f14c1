package com.solrafen.snappii.utils;

import java.util.Collection;

public class StringUtils {

    /**
     * @return true when one of the texts equals the key, leading and trailing spaces aside
     */
    public static boolean containsTrimSpaces(Collection<?> items, String key) {
        if (items == null || key == null) {
            return false;
        }
        String trimmed = key.trim();
        for (Object item : items) {
            if (item != null && item.toString().trim().equals(trimmed)) {
                return true;
            }
        }
        return false;
    }
}
