/*
 * Forwards the player's end-of-stream event to MediaPlayerService.onPlaybackComplete, which asks
 * the manager to play the next track.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.model;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final MediaPlayerService service;

    CompletionListener(MediaPlayerService serviceRef) {
        service = serviceRef;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        service.onPlaybackComplete();
    }
}
