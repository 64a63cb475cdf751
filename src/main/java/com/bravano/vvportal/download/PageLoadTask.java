/*
 * Runnable that, under the manager's singleton lock, reports a status and then asks the download
 * worker to restart the task for this id with the zoom value. Without a network it only broadcasts
 * status 5. With a network it broadcasts status 4 and then chooses a path based on the worker's
 * state. Any exception is logged.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

import java.sql.SQLException;

class PageLoadTask implements Runnable {
    final DownloadQueueManager manager;
    final int pageIndex;
    final int zoom;
    final boolean force;

    PageLoadTask(DownloadQueueManager manager, int pageIndex, int zoom, boolean force) {
        this.manager = manager;
        this.pageIndex = pageIndex;
        this.zoom = zoom;
        this.force = force;
    }

    @Override
    public void run() {
        try {
            synchronized (DownloadQueueManager.getInstance()) {
                // 检查网络连接
                if (!ApiClient.isNetworkConnected()) {
                    manager.broadcastMediaStatus(5, this.pageIndex, this.zoom);
                } else {
                    // 广播状态
                    manager.broadcastMediaStatus(4, this.pageIndex, this.zoom);

                    // A missing or terminated worker gets a startTask with flag 0 first. startTask
                    // has to leave downloadThread non-null, because restartTask is called on it
                    // right after; a NullPointerException would reach the outer handler and be
                    // logged.
                    if (manager.downloadThread == null ||
                            manager.downloadThread.getState() == Thread.State.TERMINATED) {
                        // 线程不活跃,准备任务后重新启动
                        manager.startTask(this.pageIndex, 0, this.force);
                        manager.downloadThread.restartTask(this.pageIndex, this.zoom);
                    } else {
                        DownloadInfo info = manager.downloadThread.currentTask();

                        // A match means the worker's current task has a bookId equal to pageIndex;
                        // only in that case is startTask skipped.
                        if (info != null && info.bookId == this.pageIndex) {
                            // 任务匹配,直接重新启动
                            try {
                                // A SQLException here is logged locally; any other exception still
                                // goes to the outer handler.
                                manager.downloadThread.restartTask(this.pageIndex, this.zoom);
                            } catch (SQLException ex) {
                                ErrorLogger.log(ex);
                            }
                        } else {
                            // 任务不匹配,准备任务后重新启动
                            manager.startTask(this.pageIndex, 0, this.force);
                            manager.downloadThread.restartTask(this.pageIndex, this.zoom);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
