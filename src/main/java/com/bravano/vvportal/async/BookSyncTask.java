/*
 * Executor task behind BookTaskManager.asyncSync that re-syncs one shelf entry. Type 1 restarts
 * the book's download through refreshCacheFor; any other type is cast to Series and its books are
 * cancelled through cacheList. Any exception is only logged.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.Series;
import com.bravano.vvportal.model.ShelfItem;

class BookSyncTask implements Runnable {

    final BookTaskManager manager;
    final ShelfItem item;

    BookSyncTask(BookTaskManager manager, ShelfItem item) {
        this.manager = manager;
        this.item = item;
    }

    @Override
    public void run() {
        // Holds the monitor of the DownloadQueueManager instance itself, not its lock field.
        synchronized (DownloadQueueManager.getInstance()) {
            try {
                if (item.type == 1) {
                    manager.refreshCacheFor(item.item.id);
                } else {
                    manager.cacheList(((Series) item.item).mBooks);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }
}
