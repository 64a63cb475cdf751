/*
 * Applies lesson download broadcasts to the video lesson screen, acting only when the course id
 * matches the loaded courseData and a lesson number is present. Unlike the audio receiver it
 * handles no playback actions. Each action string becomes an intermediate code, which is then
 * turned into a status or progress call on the activity.
 */
package com.bravano.vvportal.viewer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class VideoLessonReceiver extends BroadcastReceiver {
    final ContentVideoActivity activity;

    VideoLessonReceiver(ContentVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both extras default to -1, which the checks below treat as absent.
        int courseId = intent.getIntExtra("KEY_PARAM_COURSE_ID", -1);
        int lessonNo = intent.getIntExtra("KEY_PARAM_LESSON_NO", -1);

        //更新资源的下载进度
        if (courseId != -1 && activity.courseData != null && courseId == activity.courseData.id) {
            if (lessonNo != -1) {

                // Stays -1 for any unlisted action, so the second switch does nothing.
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

                // Start gives status 1, stop gives 2, ok gives progress 100 and then 3, wait gives
                // 4, and error gives 5; "lesson_download_wait" becomes code 5 and then
                // setLessonStatus(lessonNo, 4).
                switch (status) {
                    case 0:
                        activity.setLessonStatus(lessonNo, 1);
                        break;
                    case 3:
                        // A missing progress extra reports 0.
                        int redLine = intent.getIntExtra("KEY_PARAM_LESSON_PROGRESS", 0);
                        activity.setLessonProgress(lessonNo, redLine);
                        break;
                    case 4:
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
