/*
 * Maps lesson download broadcasts onto the PDFVideoActivity's fileStatus and progress display for
 * the one book and media it shows. Progress and per-lesson status broadcasts apply only when both
 * the book id and the media id match; download_stop matches on the book id alone. Every status
 * change ends with syncControlProgress, so the controls follow fileStatus.
 */
package com.bravano.vvportal.viewer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LessonDownloadReceiver2 extends BroadcastReceiver {
    final PDFVideoActivity activity;

    LessonDownloadReceiver2(PDFVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int bookId = intent.getIntExtra("KEY_BOOK_ID", -1);
        int mediaId = intent.getIntExtra("KEY_MEDIA_ID", -1);

        if ("lesson_download_update_progress".equals(action)) {
            if (bookId == activity.bookId && mediaId == activity.mediaId) {
                // The percentage is shown as sent; a missing extra shows 0.
                float videoProgressPercent = intent.getFloatExtra("KEY_SINGLE_VIDEO_PROGRESS", 0);
                activity.showProgressPercent(videoProgressPercent);
            }
        } else if ("download_stop".equals(action)) {
            int bId = intent.getIntExtra("key_download_id", -1);

            // A book-wide stop marks the lesson as stopped (2) unless it is already done (3), so a
            // finished file keeps its state.
            if (bId == activity.bookId && activity.fileStatus != 3) {
                activity.fileStatus = 2;
                activity.syncControlProgress();
            }
        } else {
            if (bookId == activity.bookId && mediaId == activity.mediaId) {
                // Codes set here are 4 for waiting, 1 for started, 2 for stopped, 5 for error and
                // 3 for done. Any other action that reaches this branch sets 0.
                switch (action) {
                    case "lesson_download_wait":
                        activity.fileStatus = 4;
                        break;
                    case "lesson_download_start":
                        activity.fileStatus = 1;
                        break;
                    case "lesson_download_stop":
                        activity.fileStatus = 2;
                        break;
                    case "lesson_download_error":
                        activity.fileStatus = 5;
                        break;
                    case "lesson_download_ok":
                        activity.fileStatus = 3;
                        // A finished download forces the display to 100 even if the last progress
                        // broadcast was lower.
                        activity.showProgressPercent(100.0F);
                        break;
                    default:
                        activity.fileStatus = 0;
                        break;
                }
                activity.syncControlProgress();
            }
        }
    }
}
