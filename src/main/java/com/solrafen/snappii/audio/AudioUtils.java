package com.solrafen.snappii.audio;

import android.view.View;

import com.solrafen.snappii.config.controls.Control;

/**
 * Generate AudioTrack id.
 */
public abstract class AudioUtils {

    /**
     * Generate the same Ids for the same data sources from one control.
     */
    public static String createAudioId(String fileName, Control control, View audioView) {
        return String.valueOf(fileName.hashCode()) + String.valueOf(control.hashCode()) + (audioView.getTag() != null ? audioView.getTag().hashCode() : "");
    }

}
