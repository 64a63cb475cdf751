package com.bravano.vvportal.download;

/**
 * Runs on the executor when a viewer closes: the book's queued download loses its open flag and,
 * unless it was asked for offline reading, leaves the queue (as LoadPageTask does).
 */
class ClearUserTasksTask implements Runnable {
    final DownloadQueueManager manager;
    final int bookId;

    ClearUserTasksTask(DownloadQueueManager manager, int bookId) {
        this.manager = manager;
        this.bookId = bookId;
    }

    @Override
    public void run() {
        synchronized (manager) {
            new LoadPageTask(manager, bookId).run();
        }
    }
}
