/*
 * Handles the service's progress tick, message 1, which startPlayback first posts and which
 * re-posts itself every 200 ms while a player exists. Each tick copies the player position into
 * the service and reports progress as a fraction. It also ends the lesson early when the file runs
 * longer than the lesson's listed duration.
 */
package com.bravano.vvportal.viewer.course;

import android.os.Handler;
import android.os.Message;

import com.bravano.vvportal.async.CourseViewerUtil;

class PlaybackMessageCallback implements Handler.Callback {

    // ----------------------- fields -----------------------

    final LessonAudioPlayService service;

    // ----------------------- constructor -----------------------

    PlaybackMessageCallback(LessonAudioPlayService playService) {
        service = playService;
    }

    // ----------------------- override -----------------------

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (service.mediaPlayer != null && service.mediaPlayer.isPlaying()) {
                    service.position = service.mediaPlayer.getCurrentPosition();

                    if (service.playbackCallback != null) {
                        // Progress is position over duration, for example 30000 / 120000 gives
                        // 0.25; the lesson index passed is 0-based. If duration is still 0, the
                        // float division gives NaN or infinity instead of throwing.
                        service.playbackCallback.onProgressUpdate(service.lessonList.lastLessonNo - 1, (float) (service.position) / (float) (service.duration));
                    }

                    // Determine whether is finished.
                    com.bravano.vvportal.viewer.course.model.CourseItem2 course = CourseViewerUtil.getChapterAt(service.lessonList, service.lessonList.lastLessonNo - 1);
                    if (course != null) {
                        // Example: for a 125000 ms file listed at 120000 ms, the lesson is stopped
                        // at position 120000 and treated as completed.
                        if (service.duration > course.duration && service.position >= course.duration) {
                            // Pause playback.
                            service.stopPlayback();
                            // Play next.
                            service.onTrackCompleted();
                        }
                    }
                }

                if (service.mediaPlayer != null) {
                    // Ticks keep running while playback is paused, as long as the player exists,
                    // until cancelProgressUpdates clears the queue.
                    service.handler.sendEmptyMessageDelayed(1, 200);
                }

                break;
        }
        return true;
    }

}
