/*
 * Delayed retry used by attachDisplay: when run, it hands the fragment's surface holder to the
 * service's MediaPlayer if both the service and the player now exist, and otherwise does nothing.
 */
package com.bravano.vvportal.viewer.controls;

import android.media.MediaPlayer;

class AttachDisplayTask implements Runnable {
    final MultimediaVideoFragment fragment;

    AttachDisplayTask(MultimediaVideoFragment multimediaVideoFragment) {
        fragment = multimediaVideoFragment;
    }

    @Override
    public void run() {
        if (fragment.activity.service != null) {
            MediaPlayer mediaPlayer = fragment.activity.service.getPlayer();
            if (mediaPlayer != null) {
                mediaPlayer.setDisplay(fragment.surfaceHolder);
            }
        }
    }
}
