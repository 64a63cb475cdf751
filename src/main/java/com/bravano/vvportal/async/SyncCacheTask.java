/*
 * Executor task behind BookTaskManager.syncCache. With a logged-in user, it calls downloadNow for
 * the book with the manager's mediaId (stored as classify) and the flags false, true, the reverse
 * of RefreshCacheTask and LoadBookTask.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.download.DownloadQueueManager;

class SyncCacheTask implements Runnable {

    final BookTaskManager manager;
    final int bookId;
    final int classify;

    SyncCacheTask(BookTaskManager manager, int bookId, int classify) {
        this.manager = manager;
        this.bookId = bookId;
        this.classify = classify;
    }

    @Override
    public void run() {
        if (MyApplication.instance.user != null) {
            DownloadQueueManager.getInstance().downloadNow(bookId, classify, MyApplication.instance.user.id, false, true);
        }
    }
}
