/*
 * Runnable that passes a start index, an end index and the zoom value to the worker's
 * updateDownloadProgress for one id, while holding the manager's singleton lock. If the worker is
 * missing, terminated or running a different id, startTask is called first with the stored mode
 * and force value so the worker holds this id. If the worker's current task already has this id,
 * the update goes straight through. Exceptions are logged.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

import java.sql.SQLException;

class PageRangeTask implements Runnable {
    final DownloadQueueManager manager;
    final int pageIndex;
    final int startIndex;
    final int endIndex;
    final int zoom;
    final int mode;
    final boolean force;

    PageRangeTask(DownloadQueueManager manager, int pageIndex,
                  int startIndex, int endIndex, int zoom, int mode, boolean force) {
        this.manager = manager;
        this.pageIndex = pageIndex;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.zoom = zoom;
        this.mode = mode;
        this.force = force;
    }

    @Override
    public void run() {
        try {
            synchronized (DownloadQueueManager.getInstance()) {
                // The || short-circuits, so getState is read only when downloadThread is non-null.
                if (manager.downloadThread == null ||
                        manager.downloadThread.getState() == Thread.State.TERMINATED) {
                    // 线程不活跃,准备任务后更新进度
                    manager.startTask(this.pageIndex, this.mode, this.force);
                    // Relies on startTask having set downloadThread; if it is still null, the
                    // NullPointerException reaches the outer handler and is logged.
                    manager.downloadThread.updateDownloadProgress(
                            this.pageIndex, this.startIndex, this.endIndex, this.zoom);
                } else {
                    DownloadInfo info = manager.downloadThread.currentTask();

                    if (info != null && info.bookId == this.pageIndex) {
                        // 任务匹配,直接更新进度
                        try {
                            // A SQLException from this call is logged here. The other two calls
                            // leave it to the outer handler, which logs it as well.
                            manager.downloadThread.updateDownloadProgress(
                                    this.pageIndex, this.startIndex, this.endIndex, this.zoom);
                        } catch (SQLException ex) {
                            ErrorLogger.log(ex);
                        }
                    } else {
                        // 任务不匹配,准备任务后更新进度
                        manager.startTask(this.pageIndex, this.mode, this.force);
                        manager.downloadThread.updateDownloadProgress(
                                this.pageIndex, this.startIndex, this.endIndex, this.zoom);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
