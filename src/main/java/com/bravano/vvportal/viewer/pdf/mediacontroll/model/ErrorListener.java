/*
 * Sends every player error to MediaPlayerService.handleError and returns true, so the player
 * counts the error as handled and skips completion.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.model;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {

    final MediaPlayerService service;

    ErrorListener(MediaPlayerService serviceRef) {
        service = serviceRef;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        service.handleError();
        return true;
    }
}
