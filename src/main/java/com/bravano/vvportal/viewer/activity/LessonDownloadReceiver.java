/*
 * Follows lesson download broadcasts for the course shown in MultimediaActivity and mirrors them
 * in that lesson's row. Each action sets a numeric download state and swaps the row's icon: start
 * 1 and wait 4 show the stop icon, stop 2 and error 5 show the download icon, and ok 3 hides the
 * buttons. A progress update only moves the bar.
 */
package com.bravano.vvportal.viewer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LessonDownloadReceiver extends BroadcastReceiver {
    final MultimediaActivity activity;

    LessonDownloadReceiver(MultimediaActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int courseId = intent.getIntExtra("KEY_PARAM_COURSE_ID", -1);
        int lessonNo = intent.getIntExtra("KEY_PARAM_LESSON_NO", -1);
        // Intents for another course, or missing the course id or lesson number (default -1), are
        // ignored, as are all intents while courseData is null.
        if (courseId != -1 && activity.courseData != null && courseId == activity.courseData.id && lessonNo != -1) {
            switch (action) {
                case "lesson_download_start":
                    activity.updateLessonDownloadState(lessonNo, 1);
                    activity.showStopIconFor(lessonNo);
                    break;
                case "lesson_download_error":
                    activity.updateLessonDownloadState(lessonNo, 5);
                    activity.showDownloadIconFor(lessonNo);
                    break;
                case "lesson_download_update_progress":
                    int progress = intent.getIntExtra("KEY_PARAM_LESSON_PROGRESS", 0);
                    activity.updateLessonDownloadProgress(lessonNo, progress);
                    break;
                case "lesson_download_ok":
                    // Completion forces the bar to 100 before marking the lesson done, even if the
                    // last progress broadcast was lower.
                    activity.updateLessonDownloadProgress(lessonNo, 100);
                    activity.updateLessonDownloadState(lessonNo, 3);
                    activity.hideDownloadButtonsFor(lessonNo);
                    break;
                case "lesson_download_stop":
                    activity.updateLessonDownloadState(lessonNo, 2);
                    activity.showDownloadIconFor(lessonNo);
                    break;
                case "lesson_download_wait":
                    activity.updateLessonDownloadState(lessonNo, 4);
                    activity.showStopIconFor(lessonNo);
                    break;
            }
            // Runs for every matching intent, including an unrecognised action, so the row text is
            // always refreshed after any state or progress change.
            activity.updateDownloadTextFor(lessonNo);
        }
    }
}
