/*
 * Starts lesson preparation by calling prepareLesson on the video activity.
 */
package com.bravano.vvportal.viewer.activity;

class VideoStartRunnable implements Runnable {
    final ContentVideoActivity activity;

    VideoStartRunnable(ContentVideoActivity activity) {
        this.activity = activity;

    }

    @Override
    public void run() {
        activity.prepareLesson();
    }
}
