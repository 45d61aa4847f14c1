/*
 * Describes an audio playback control: which player elements are visible, where the media comes
 * from, and its colour theme. The JSON constructor first copies the base button parameters and
 * then calls parse, which reads the visibility flags and always builds a new ControlTheme. The
 * no-arg constructor leaves colorTheme null. mediaFieldId and mediaUrl are never read from JSON
 * here; they are set only through their setters.
 */
package com.solrafen.snappii.config.controls;

import com.google.gson.JsonObject;
import com.solrafen.snappii.config.parsers.ColorParser;
import com.solrafen.snappii.config.themes.ControlTheme;

public class AudioPlayer extends SnappiiButton {

    private String mediaFieldId;

    private String mediaUrl;

    /**
     * The three show flags default to true, so a missing key keeps that element visible; parse
     * overrides a flag only when its key is present.
     */
    private boolean showStopButton = true;

    private boolean showSeekBar = true;

    private boolean showElapsedTime = true;

    private ControlTheme colorTheme;

    public AudioPlayer() {
        super();
    }

    public AudioPlayer(SnappiiButton paramsObject, JsonObject json) {
        super(paramsObject);
        parse(json);
    }

    private void parse(JsonObject json) {
        if (json.has("showStopButton")) {
            // The flags are integers, and only 1 means true; for example, 0 or 2 both give false.
            this.setShowStopButton(json.get("showStopButton").getAsInt() == 1);
        }
        if (json.has("showSeekBar")) {
            this.setShowSeekBar(json.get("showSeekBar").getAsInt() == 1);
        }
        if (json.has("showElapsedTime")) {
            this.setShowElapsedTime(json.get("showElapsedTime").getAsInt() == 1);
        }
        parseColorTheme(json);
    }

    private void parseColorTheme(JsonObject json) {
        // A new theme replaces any earlier one. Both colours come from nested JSON objects, which
        // ColorParser.jsonToColor converts.
        colorTheme = new ControlTheme();
        colorTheme.setBackgroundColor(ColorParser.jsonToColor(json.getAsJsonObject("backgroundColor")));
        colorTheme.setTextColor(ColorParser.jsonToColor(json.getAsJsonObject("foregroundColor")));
        // Unlike the show flags, transparentBackground has no presence check, so the key must be
        // present; the value 1 makes the theme translucent.
        boolean translucent = 1 == json.get("transparentBackground").getAsInt();
        colorTheme.setTranslucent(translucent);
    }

    public ControlTheme getColorTheme() {
        return colorTheme;
    }

    public String getMediaFieldId() {
        return mediaFieldId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public boolean isShowElapsedTime() {
        return showElapsedTime;
    }

    public boolean isShowSeekBar() {
        return showSeekBar;
    }

    public boolean isShowStopButton() {
        return showStopButton;
    }

    public void setColorTheme(ControlTheme colorTheme) {
        this.colorTheme = colorTheme;
    }

    public void setMediaFieldId(String mediaFieldId) {
        this.mediaFieldId = mediaFieldId;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setShowElapsedTime(boolean showElapsedTime) {
        this.showElapsedTime = showElapsedTime;
    }

    public void setShowSeekBar(boolean showSeekBar) {
        this.showSeekBar = showSeekBar;
    }

    public void setShowStopButton(boolean showStopButton) {
        this.showStopButton = showStopButton;
    }

}
