/*
 * Calls hideToolbar on the video activity when it runs.
 */
package com.bravano.vvportal.viewer.activity;

class VideoRefreshRunnable2 implements Runnable {
    final ContentVideoActivity activity;

    VideoRefreshRunnable2(ContentVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideToolbar();
    }
}
