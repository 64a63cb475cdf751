/*
 * Forwards the player's end-of-track event to the owning service, whose onTrackCompleted zeroes
 * the stored lesson position and then moves on according to the repeat mode.
 */
package com.bravano.vvportal.viewer.course;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    // ----------------------- fields -----------------------

    final LessonAudioPlayService service;

    // ----------------------- constructor -----------------------

    CompletionListener(LessonAudioPlayService playService) {
        service = playService;
    }

    // ----------------------- override -----------------------

    @Override
    public void onCompletion(MediaPlayer mp) {
        service.onTrackCompleted();
    }
}
