/*
 * Loads the lesson stored in courseData.lastLessonNo into the activity's player; courseData and
 * player must be set before it runs.
 */
package com.bravano.vvportal.viewer.activity;

class AudioStartRunnable implements Runnable {
    final ContentAudioActivity activity;

    AudioStartRunnable(ContentAudioActivity activity) {
        this.activity = activity;

    }

    @Override
    public void run() {
        activity.player.loadLesson(activity.courseData.lastLessonNo);
    }
}
