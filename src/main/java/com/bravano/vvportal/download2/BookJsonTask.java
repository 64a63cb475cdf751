/*
 * Decides the queue step after the updated-media request reports failure with a body. If the first
 * book id parsed from the body equals this task's book, the task is requeued when still queued.
 * Otherwise, or if parsing throws, the queue advances with advanceLesson.
 */
package com.bravano.vvportal.download2;

import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

import java.sql.SQLException;

class BookJsonTask implements Runnable {
    final BookLoadCallback callback;
    final String json;

    BookJsonTask(BookLoadCallback callback, String json) {
        this.callback = callback;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            if (ApiResponseParser.parseFirstBookId(json) == callback.bookParams.bookId) {
                DownloadQueueManager.getInstance().requeueIfQueued(callback.bookParams);
            } else {
                DownloadQueueManager.getInstance().advanceLesson(callback.bookParams);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            // The fallback advance can itself fail with SQLException, which is only printed.
            try {
                DownloadQueueManager.getInstance().advanceLesson(callback.bookParams);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        }
    }
}
