/*
 * Events the multimedia service reports to its UI: video size, lesson change and completion,
 * loading, play-button state, buffer and playback progress, start, pause, stop, invalid lesson,
 * and reaching either end of the list.
 */
package com.bravano.vvportal.viewer.multimedia;

import com.bravano.vvportal.viewer.course.model.CourseItem2;

public interface MultimediaCallback {

    void onVideoSize(int width, int height, boolean invokeByEvent);

    void onLessonChanged(CourseItem2 lesson);

    void onLessonCompleted(CourseItem2 lesson);

    void onLoading();

    void onPlayButtonEnabled();

    void onVideoProgress(int bufferProgress);

    void onPlaybackStarted();

    void onProgressChanged(int progress);

    void onPlaybackPaused();

    void onInvalidLesson(int lessonNo);

    void onPlaybackStopped();

    void onLessonUpdated();

    void onFirstLesson();

    void onLastLesson();

    void onPrepared();
}
