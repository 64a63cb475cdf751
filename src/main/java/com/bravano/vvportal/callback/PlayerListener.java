/*
 * Three playback callbacks, onPlay, onPause and onStop, none taking arguments.
 */
package com.bravano.vvportal.callback;

public interface PlayerListener {
    void onPlay();

    void onPause();

    void onStop();
}
