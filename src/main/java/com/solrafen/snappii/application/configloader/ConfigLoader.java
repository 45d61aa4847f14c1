package com.solrafen.snappii.application.configloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Orders the config sources newest version first; sources of equal version keep their given
 * order, and a source whose version can't be had comes last.
 */
public class ConfigLoader {
    private final List<ConfigProvider> providers;

    public ConfigLoader(List providers) {
        this.providers = new ArrayList<>((List<ConfigProvider>) providers);
    }

    public List<ConfigProvider> getSourcesSortedByVersion() {
        final Map<ConfigProvider, ConfigVersion> versions = new HashMap<>();
        for (ConfigProvider provider : providers) {
            try {
                versions.put(provider, provider.getVersion());
            } catch (Exception e) {
                Timber.e(e, "Can not get the version of %s", provider.getClass().getSimpleName());
                versions.put(provider, null);
            }
        }
        List<ConfigProvider> sorted = new ArrayList<>(providers);
        Collections.sort(sorted, (left, right) -> ConfigVersion.compare(versions.get(right), versions.get(left)));
        return sorted;
    }
}
