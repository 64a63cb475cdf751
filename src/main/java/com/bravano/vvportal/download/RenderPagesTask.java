/*
 * Runnable that passes four lists for one id to the worker's submitBatch, while holding the
 * manager's singleton lock. If the worker is missing, terminated or holding a different id,
 * startTask is called first with the stored flags and force value. If the worker's current task
 * already has this id, the lists go straight to submitBatch. Exceptions are logged.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

import java.sql.SQLException;
import java.util.ArrayList;

class RenderPagesTask implements Runnable {
    final DownloadQueueManager manager;
    final int pageIndex;
    /**
     * The four lists are held by reference and passed to submitBatch in this order, so changes the
     * caller makes to them after construction are visible when the task runs.
     */
    final ArrayList first;
    final ArrayList second;
    final ArrayList third;
    final ArrayList fourth;
    final int flags;
    final boolean force;

    RenderPagesTask(DownloadQueueManager manager, int pageIndex,
                    ArrayList first, ArrayList second, ArrayList third, ArrayList fourth,
                    int flags, boolean force) {
        this.manager = manager;
        this.pageIndex = pageIndex;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.flags = flags;
        this.force = force;
    }

    @Override
    public void run() {
        try {
            synchronized (DownloadQueueManager.getInstance()) {
                // The || short-circuits, so getState is never called on a null worker.
                if (manager.downloadThread == null ||
                        manager.downloadThread.getState() == Thread.State.TERMINATED) {
                    // 线程不活跃,准备任务后提交批量数据
                    manager.startTask(this.pageIndex, this.flags, this.force);
                    // Relies on startTask having set downloadThread; if it is still null, the
                    // NullPointerException goes to the outer handler and is logged.
                    manager.downloadThread.submitBatch(
                            this.pageIndex, this.first, this.second, this.third, this.fourth);
                } else {
                    DownloadInfo info = manager.downloadThread.currentTask();

                    if (info != null && info.bookId == this.pageIndex) {
                        // 任务匹配,直接提交批量数据
                        try {
                            // Only this direct path logs a SQLException locally; the other two
                            // paths leave it to the outer catch, which logs it the same way.
                            manager.downloadThread.submitBatch(
                                    this.pageIndex, this.first, this.second, this.third, this.fourth);
                        } catch (SQLException ex) {
                            ErrorLogger.log(ex);
                        }
                    } else {
                        // 任务不匹配,准备任务后提交
                        manager.startTask(this.pageIndex, this.flags, this.force);
                        manager.downloadThread.submitBatch(
                                this.pageIndex, this.first, this.second, this.third, this.fourth);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
