package com.solrafen.snappii.config.controls;

import com.solrafen.snappii.config.FieldId;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a YouTube video ("YouTubeUrl", or the URL in the field "urlFieldId") in full screen.
 */
public class VideoButton extends SnappiiButton implements HasFieldId {

    private String videoUrl = "";
    private FieldId urlFieldId = FieldId.EMPTY;

    public VideoButton(String controlId) {
        super(controlId);
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public FieldId getUrlFieldId() {
        return urlFieldId;
    }

    public void setUrlFieldId(FieldId urlFieldId) {
        this.urlFieldId = urlFieldId;
    }

    private static final Pattern YOUTUBE_ID = Pattern.compile("(?:youtu\\.be/|[?&]v=|/embed/|/v/|/shorts/)([\\w-]{11})");

    /**
     * The id of a YouTube video in a URL (watch, short, embed or share form); a bare id is returned
     * as it is.
     */
    public static String getVideoIdFromUrl(String url) {
        if (url == null) {
            return "";
        }
        Matcher matcher = YOUTUBE_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : url.trim();
    }

    public String getYoutubeId() {
        return getVideoIdFromUrl(videoUrl);
    }

    @Override
    public FieldId getFieldId() {
        return urlFieldId;
    }
}
