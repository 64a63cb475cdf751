/*
 * Notified by the video fragment when the user turns subtitles on, not off.
 */
package com.bravano.vvportal.viewer.controls;

public interface SubtitleListener {
    void onSubtitleToggled();
}
