/*
 * Once asynchronous preparation finishes, stores the track's duration and seeks to its start time;
 * the seek's completion then starts playback.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.model;

import android.media.MediaPlayer;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {

    final MediaPlayerService service;

    PlayerPreparedListener(MediaPlayerService serviceRef) {
        service = serviceRef;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        service.duration = service.mediaPlayer.getDuration();
        service.seekTo(service.startTime);
    }
}
