package com.bravano.vvportal.viewer.video;

/**
 * Receives the cue shown at the playing position, or null when no cue covers it.
 */
public interface SubtitleSyncListener {
    void onSubtitleItemChanged(SubtitleItem currentItem);
}
