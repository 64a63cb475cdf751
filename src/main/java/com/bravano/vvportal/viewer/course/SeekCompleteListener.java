/*
 * Ends the load chain: when the player finishes a seek, the service starts playback, or stops if
 * it is marked paused. Seeks made during playback also pass through here.
 */
package com.bravano.vvportal.viewer.course;

import android.media.MediaPlayer;

class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    // ----------------------- fields -----------------------

    final LessonAudioPlayService service;

    // ----------------------- constructor -----------------------

    SeekCompleteListener(LessonAudioPlayService playService) {
        service = playService;
    }

    // ----------------------- override -----------------------

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        service.resumeAfterSeek();
    }
}
