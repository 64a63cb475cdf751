/*
 * Starts playback whenever a seek finishes, whether that seek followed preparation or came from a
 * broadcast request.
 */
package com.bravano.vvportal.viewer.pdf.mediacontroll.model;

import android.media.MediaPlayer;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    final MediaPlayerService service;

    SeekCompleteListener(MediaPlayerService serviceRef) {
        service = serviceRef;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        service.startPlayback();
    }
}
