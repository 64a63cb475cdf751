/*
 * Connects the book info request to BookDataLoader. onSuccess stops and restarts the task via
 * updateBookState, while a string delivered to onFailure is parsed as the book response by
 * BookInfoTask on the app executor.
 */
package com.bravano.vvportal.download2;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

class BookInfoCallback implements ResultListener {
    final BookDataLoader loader;
    final DownloadInfo bookParams;
    BookInfoCallback(BookDataLoader loader, DownloadInfo bookParams) {
        this.loader = loader;
        this.bookParams = bookParams;
    }

    @Override
    public void onSuccess() {
        loader.updateBookState(bookParams.bookId, bookParams.bodyStart);
    }

    @Override
    public void onFailure(String response) {
        MyApplication.instance.executor.execute(new BookInfoTask(this, response));
    }
}
