/*
 * Receives the outcome of the media package download started by startBookDownload. onDone stops
 * and restarts the task via updateBookState, and onListReady passes the returned string array to
 * BookUpdateTask on the app executor.
 */
package com.bravano.vvportal.download2;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ArrayListener;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

class FileListCallback implements ArrayListener {
    final BookDataLoader loader;
    final DownloadInfo bookParams;

    FileListCallback(BookDataLoader loader, DownloadInfo bookParams) {
        this.loader = loader;
        this.bookParams = bookParams;
    }

    @Override
    public void onDone() {
        loader.updateBookState(bookParams.bookId, bookParams.bodyStart);
    }

    @Override
    public void onListReady(String[] array) {
        MyApplication.instance.executor.execute(new BookUpdateTask(this, array));
    }
}
