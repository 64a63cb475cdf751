package com.bravano.vvportal.viewer.video.view;

/**
 * Told when the video surface is tapped (the viewers show or hide their controls).
 */
public interface VideoGestureListener {
    void onVideoTap();
}
