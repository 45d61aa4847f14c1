/*
 * Pairs a playback URL with the id that AudioController compares to tell tracks apart.
 */
package com.solrafen.snappii.audio;

import org.apache.commons.lang3.StringUtils;

public class AudioTrack {
    private String id;

    private String url;

    /**
     * Note the argument order, url then id; null or empty values throw, while whitespace-only ones
     * pass.
     */
    public AudioTrack(String url, String id) {
        if (StringUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url must not be empty");
        }
        if (StringUtils.isEmpty(id)) {
            throw new IllegalArgumentException("id must not be empty");
        }

        this.url = url;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
