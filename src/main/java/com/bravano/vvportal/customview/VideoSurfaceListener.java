package com.bravano.vvportal.customview;

/**
 * Told when the video area (VideoSurfaceParent) is tapped.
 */
public interface VideoSurfaceListener {
    void onSurfaceClick();
}
