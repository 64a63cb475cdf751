/*
 * When run, hides the activity's control fragment through hideControlFragment.
 */
package com.bravano.vvportal.viewer.activity;

class VideoRefreshRunnable implements Runnable {
    final PDFVideoActivity activity;

    VideoRefreshRunnable(PDFVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideControlFragment();
    }
}
