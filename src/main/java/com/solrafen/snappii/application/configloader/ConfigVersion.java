package com.solrafen.snappii.application.configloader;

import androidx.annotation.Keep;

import org.apache.commons.lang3.StringUtils;

/**
 * The version of a config text (its "appVersion", e.g. "3" or "1.2.10"). Versions compare part by
 * part, numerically where both parts are numbers; an unknown version is older than any known one.
 */
@Keep
public class ConfigVersion implements Comparable<ConfigVersion> {
    private final String version;

    public ConfigVersion(String version) {
        this.version = version;
    }

    public static int compare(ConfigVersion left, ConfigVersion right) {
        boolean leftEmpty = left == null || StringUtils.isBlank(left.version);
        boolean rightEmpty = right == null || StringUtils.isBlank(right.version);
        if (leftEmpty || rightEmpty) {
            return leftEmpty == rightEmpty ? 0 : (leftEmpty ? -1 : 1);
        }
        return left.compareTo(right);
    }

    @Override
    public int compareTo(ConfigVersion other) {
        String[] parts = version.trim().split("\\.");
        String[] otherParts = other.version.trim().split("\\.");
        int count = Math.max(parts.length, otherParts.length);
        for (int i = 0; i < count; i++) {
            String part = i < parts.length ? parts[i] : "0";
            String otherPart = i < otherParts.length ? otherParts[i] : "0";
            int result;
            if (StringUtils.isNumeric(part) && StringUtils.isNumeric(otherPart)) {
                result = Long.compare(Long.parseLong(part), Long.parseLong(otherPart));
            } else {
                result = part.compareTo(otherPart);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return String.valueOf(version);
    }
}
