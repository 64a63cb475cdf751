package com.bravano.vvportal.viewer.activity;

/**
 * Hides the video toolbar (and an open playlist) when posted after the last interaction.
 */
class HideControlsRunnable implements Runnable {
    final ContentVideoActivity activity;

    HideControlsRunnable(ContentVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.hideToolbar();
    }
}
