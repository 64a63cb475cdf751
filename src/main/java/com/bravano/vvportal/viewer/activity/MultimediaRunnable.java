/*
 * When run, pauses the activity's video surface through pauseVideoSurface.
 */
package com.bravano.vvportal.viewer.activity;

class MultimediaRunnable implements Runnable {
    final MultimediaActivity activity;

    MultimediaRunnable(MultimediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.pauseVideoSurface();
    }
}
