package com.solrafen.snappii.config;

/**
 * The size of the canvas the app's controls were laid out on ("canvasSettings": width, height);
 * frames are scaled from it to the screen.
 */
public class CanvasSettings {

    private float width = 320;
    private float height = 480;

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
