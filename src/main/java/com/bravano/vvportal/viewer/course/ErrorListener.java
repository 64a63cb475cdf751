/*
 * Routes player errors to the service's handlePlaybackError, which zeroes the lesson position,
 * reports a paused state and stops progress updates.
 */
package com.bravano.vvportal.viewer.course;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {

    // ----------------------- fields -----------------------

    final LessonAudioPlayService service;

    // ----------------------- constructor -----------------------

    ErrorListener(LessonAudioPlayService playService) {
        service = playService;
    }

    // ----------------------- override -----------------------

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        service.handlePlaybackError();

        // Returning true marks the error as handled, so the player does not also call the
        // completion listener.
        return true;
    }
}
