/*
 * When run, shows the subtitle view if isVideoEnabled is true and hides it otherwise.
 */
package com.bravano.vvportal.viewer.activity;

class PlaybackRunnable implements Runnable {
    final PDFVideoActivity activity;

    PlaybackRunnable(PDFVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isVideoEnabled) {
            activity.showSubtitleView();
        } else {
            activity.hideSubtitleView();
        }
    }
}
