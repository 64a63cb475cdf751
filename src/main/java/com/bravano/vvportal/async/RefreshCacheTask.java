/*
 * Executor task behind BookTaskManager.updateBookState. With a logged-in user, it calls
 * downloadNow for the book with the given type (the book's level when called from syncResource)
 * and the flags true, false.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.download.DownloadQueueManager;

class RefreshCacheTask implements Runnable {

    final BookTaskManager manager;
    final int bookId;
    final int type;

    RefreshCacheTask(BookTaskManager manager, int bookId, int type) {
        this.manager = manager;
        this.bookId = bookId;
        this.type = type;
    }

    @Override
    public void run() {
        if (MyApplication.instance.user != null) {
            DownloadQueueManager.getInstance().downloadNow(bookId, type, MyApplication.instance.user.id, true, false);
        }
    }
}
