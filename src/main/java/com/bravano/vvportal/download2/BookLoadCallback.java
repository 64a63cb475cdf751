/*
 * Receives the result of the updated-media request sent by downloadBook. Success advances the
 * queue with advanceLesson, and a failure body goes to BookJsonTask on the app executor for its
 * book id check.
 */
package com.bravano.vvportal.download2;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

import java.sql.SQLException;

class BookLoadCallback implements ResultListener {
    final BookDataLoader loader;
    final DownloadInfo bookParams;

    BookLoadCallback(BookDataLoader loader, DownloadInfo bookParams) {
        this.loader = loader;
        this.bookParams = bookParams;
    }

    @Override
    public void onSuccess() {
        try {
            DownloadQueueManager.getInstance().advanceLesson(bookParams);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String response) {
        MyApplication.instance.executor.execute(new BookJsonTask(this, response));
    }
}
