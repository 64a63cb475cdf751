/*
 * Routes broadcasts to the audio lesson screen. Remote play, next and previous actions go straight
 * to the activity. Download actions are applied only when the broadcast's course id matches the
 * loaded courseData and a lesson number is present. Each download action string is first mapped to
 * an intermediate code from 0 to 5. A second switch turns that code into a setLessonStatus value
 * or a setLessonProgress call.
 */
package com.bravano.vvportal.viewer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AudioLessonReceiver extends BroadcastReceiver {
    final ContentAudioActivity activity;

    AudioLessonReceiver(ContentAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both extras fall back to -1 when absent, and that value is what the download branch
        // below tests for.
        int courseId = intent.getIntExtra("KEY_PARAM_COURSE_ID", -1);
        int lessonNo = intent.getIntExtra("KEY_PARAM_LESSON_NO", -1);

        // Playback actions are handled before the course check, so they act whatever course id or
        // lesson number the intent carries.
        switch (action) {
            case "lesson_remote_switch_play":
                activity.switchPlay();
                break;
            case "lesson_remote_next_play":
                activity.playNext();
                break;
            case "lesson_remote_prev_play":
                activity.playPrev();
                break;
            default:break;
        }

        //更新资源的下载进度
        if (courseId != -1 && activity.courseData != null && courseId == activity.courseData.id) {
            // Only a download broadcast for this activity's course and a real lesson number
            // reaches the status mapping.
            if (lessonNo != -1) {

                // Stays -1 for any action not listed, including the three playback actions, so the
                // second switch does nothing for them.
                int status = -1;
                switch (action) {
                    case "lesson_download_start":
                        status = 0;
                        break;
                    case "lesson_download_stop":
                        status = 1;
                        break;
                    case "lesson_download_error":
                        status = 2;
                        break;
                    case "lesson_download_update_progress":
                        status = 3;
                        break;
                    case "lesson_download_ok":
                        status = 4;
                        break;
                    case "lesson_download_wait":
                        status = 5;
                        break;
                    default:break;
                }

                // Code to call mapping: start gives status 1, stop gives 2, ok gives progress 100
                // and then status 3, wait gives 4, and error gives 5; for example
                // "lesson_download_error" becomes code 2 and then setLessonStatus(lessonNo, 5).
                switch (status) {
                    case 0:
                        activity.setLessonStatus(lessonNo, 1);
                        break;
                    case 3:
                        // A progress broadcast without the progress extra reports 0.
                        int redLine = intent.getIntExtra("KEY_PARAM_LESSON_PROGRESS", 0);
                        activity.setLessonProgress(lessonNo, redLine);
                        break;
                    case 4:
                        // Completion sets progress to 100 regardless of the last progress value
                        // received, then sets status 3.
                        activity.setLessonProgress(lessonNo, 100);
                        activity.setLessonStatus(lessonNo, 3);
                        break;
                    case 1:
                        activity.setLessonStatus(lessonNo, 2);
                        break;
                    case 2:
                        activity.setLessonStatus(lessonNo, 5);
                        break;
                    case 5:
                        activity.setLessonStatus(lessonNo, 4);
                        break;
                    default:break;
                }
            }
        }
    }
}
