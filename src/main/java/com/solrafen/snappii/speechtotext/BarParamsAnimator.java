/*
 * Declares three no-argument void callbacks, start, stop and animate, for an implementer to drive.
 */
package com.solrafen.snappii.speechtotext;

public interface BarParamsAnimator {
    void start();

    void stop();

    void animate();
}
