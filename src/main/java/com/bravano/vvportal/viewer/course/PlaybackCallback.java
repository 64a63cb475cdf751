/*
 * Events the service reports to its single registered listener; onPlayStateChanged passes true
 * when playback is paused or stopped.
 */
package com.bravano.vvportal.viewer.course;

public interface PlaybackCallback {

    void onLessonChanged(final int newPosition);

    void onLessonPositionChanged(final int lessonNum, final int newPosition);

    void onProgressUpdate(final int lessonIndex, final float progress);

    void onPlayStateChanged(final boolean isPaused);

    void onLessonReady();

    void onPlaylistStart();

    void onPlaylistEnd();
}
