/*
 * Runnable that broadcasts a stop for an id and zoom value, all under the manager's singleton
 * lock. If a live worker is currently on that same id, it also asks the worker to submit progress
 * asynchronously.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

class PageStateTask implements Runnable {
    final DownloadQueueManager manager;
    final int pageIndex;
    final int zoom;

    PageStateTask(DownloadQueueManager manager, int pageIndex, int zoom) {
        this.manager = manager;
        this.pageIndex = pageIndex;
        this.zoom = zoom;
    }

    @Override
    public void run() {
        try {
            synchronized (DownloadQueueManager.getInstance()) {
                // 广播停止状态
                manager.broadcastStop(this.pageIndex, this.zoom);

                // Nothing is started here: if the worker is missing, terminated or on another id,
                // it is left alone and only the stop broadcast happens.
                if (manager.downloadThread != null &&
                        manager.downloadThread.getState() != Thread.State.TERMINATED) {
                    DownloadInfo info = manager.downloadThread.currentTask();

                    if (info != null && info.bookId == this.pageIndex) {
                        manager.downloadThread.submitProgressAsync(this.pageIndex, this.zoom);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
