/*
 * Runnable that runs one download operation for an id while holding the manager's singleton lock.
 * Operation 3, or operation 4 with sub-operation 3, first needs a network: without one it
 * broadcasts a failure and stops, and with one it broadcasts a wait. The worker is then prepared
 * with startTask if it is missing, terminated or busy with another id. After that, startDownload
 * is called with the operation and the zoom value.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

import java.sql.SQLException;

class PageOperationTask implements Runnable {
    final DownloadQueueManager manager;
    final int operation;
    final int subOperation;
    final int pageIndex;
    final int zoom;
    final boolean force;

    PageOperationTask(DownloadQueueManager manager, int operation, int subOperation, int pageIndex, int zoom, boolean force) {
        this.manager = manager;
        this.operation = operation;
        this.subOperation = subOperation;
        this.pageIndex = pageIndex;
        this.zoom = zoom;
        this.force = force;
    }

    @Override
    public void run() {
        try {
            synchronized (DownloadQueueManager.getInstance()) {
                // 特定操作下先检查网络
                if ((this.operation == 4 && this.subOperation == 3) || this.operation == 3) {
                    // Only operation 3, or operation 4 with sub-operation 3, reaches this check;
                    // every other pair skips both the check and the wait broadcast.
                    if (!ApiClient.isNetworkConnected()) {
                        manager.broadcastFailure(this.pageIndex, this.zoom);
                        // Returning inside the synchronized block still releases the lock.
                        return;
                    }
                    manager.broadcastWait(this.pageIndex, this.zoom);
                }

                if (manager.downloadThread == null ||
                        manager.downloadThread.getState() == Thread.State.TERMINATED) {
                    // 线程不活跃,准备任务后启动下载
                    manager.startTask(this.pageIndex, this.operation, this.force);
                    manager.downloadThread.startDownload(this.pageIndex, this.operation, this.zoom);
                } else {
                    DownloadInfo info = manager.downloadThread.currentTask();

                    if (info != null && info.bookId == this.pageIndex) {
                        // 任务匹配,直接启动下载
                        try {
                            // Runs only when the worker's current task already has this id, so
                            // startTask is skipped.
                            manager.downloadThread.startDownload(this.pageIndex, this.operation, this.zoom);
                        } catch (SQLException ex) {
                            // In this path a SQLException broadcasts a failure and is logged
                            // without reaching the outer handler.
                            manager.broadcastFailure(this.pageIndex, this.zoom);
                            ErrorLogger.log(ex);
                        }
                    } else {
                        // 任务不匹配,准备任务后启动下载
                        manager.startTask(this.pageIndex, this.operation, this.force);
                        manager.downloadThread.startDownload(this.pageIndex, this.operation, this.zoom);
                    }
                }
            }
        } catch (Exception ex) {
            // Any other failure also broadcasts a failure. A SQLException from that broadcast is
            // dropped, so the original exception still gets logged.
            try {
                manager.broadcastFailure(this.pageIndex, this.zoom);
            } catch (SQLException ignored) {
            }
            ErrorLogger.log(ex);
        }
    }
}
