/*
 * Receives the two broadcasts that drive the service's load pipeline. A finished lesson download
 * restarts decoding, and a decode success loads the decrypted file into the shared MediaPlayer.
 * Preparation is asynchronous, so playback continues later in PreparedListener.
 */
package com.bravano.vvportal.viewer.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DecodeResultReceiver extends BroadcastReceiver {

    // ----------------------- fields -----------------------

    final LessonAudioPlayService service;

    // ----------------------- constructor -----------------------

    DecodeResultReceiver(LessonAudioPlayService playService) {
        service = playService;
    }

    // ----------------------- override -----------------------

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "lesson_download_ok":
                int courseId = intent.getIntExtra("KEY_PARAM_COURSE_ID", 0);
                int lessonPosition = intent.getIntExtra("KEY_PARAM_LESSON_NO", 0);

                // Only the download for the course and lesson currently selected in the service
                // triggers a decode; broadcasts for any other lesson are ignored.
                if (service.lessonList != null && courseId == service.lessonList.id && lessonPosition == service.lessonList.lastLessonNo) {
                    // Lesson ready callback.
                    if (service.playbackCallback != null) {
                        service.playbackCallback.onLessonReady();
                    }

                    // Start decode.
                    service.startDecode();
                }

                break;
            case "com.bravano.vvportal.viewer.lesson.audio.decode.Success":
                try {
                    // reset returns the player to the idle state, so a new data source can be set
                    // even while an earlier track is still loaded.
                    service.mediaPlayer.reset();
                    service.mediaPlayer.setDataSource(service.decodedPath);
                    service.mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    service.handlePlaybackError();
                }

                break;
        }
    }
}
