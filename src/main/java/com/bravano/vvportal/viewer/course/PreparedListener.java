/*
 * After prepareAsync finishes, stores the track length in the service's duration field for the
 * progress math and seeks to the saved position. The seek's completion continues in
 * SeekCompleteListener.
 */
package com.bravano.vvportal.viewer.course;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {

    // ----------------------- fields -----------------------

    final LessonAudioPlayService service;

    // ----------------------- constructor -----------------------

    PreparedListener(LessonAudioPlayService playService) {
        service = playService;
    }

    // ----------------------- override -----------------------

    @Override
    public void onPrepared(MediaPlayer mp) {
        service.duration = service.mediaPlayer.getDuration();

        service.seekToPending();
    }
}
