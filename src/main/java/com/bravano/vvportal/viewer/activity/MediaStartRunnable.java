/*
 * When run, starts the activity's hideAnimator2.
 */
package com.bravano.vvportal.viewer.activity;

class MediaStartRunnable implements Runnable {
    final MultimediaActivity activity;

    MediaStartRunnable(MultimediaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideAnimator2.start();
    }
}
