/*
 * Runs on the application executor after a shelf item is removed, doing the item's background
 * cleanup through BookTaskManager and then broadcasting that the bookshelf collection changed. The
 * download queue filter is checked first, so its result reflects the queue before any resources
 * are deleted, and it decides whether deleteResourceSync should notify.
 */
package com.bravano.vvportal.adapter;

import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.ShelfItem;
import com.bravano.vvportal.async.BookTaskManager;

class BookUpdateTask implements Runnable {
    final BookShelfAdapter adapter;
    final ShelfItem book;

    BookUpdateTask(BookShelfAdapter adapter, ShelfItem book) {
        this.adapter = adapter;
        this.book = book;
    }

    @Override
    public void run() {
        // Evaluated before the deletions below, which could change what the queue holds.
        boolean needNotify = DownloadQueueManager.getInstance().matchesFilter(book);
        BookTaskManager.getInstance().asyncSync(book);
        BookTaskManager.getInstance().deleteResource(book);
        BookTaskManager.getInstance().deleteResourceSync(book, needNotify);
        BroadcastHelper.sendAddCollToBookshelf();
    }
}
