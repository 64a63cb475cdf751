/*
 * Runnable that broadcasts media status 2 for an id and flag, and asks a live worker to broadcast
 * PDF progress only when its current task has that id. Everything runs under the manager's
 * singleton lock, and exceptions are logged.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

class SyncPageTask implements Runnable {
    final DownloadQueueManager manager;
    final int pageIndex;
    final int flag;

    SyncPageTask(DownloadQueueManager manager, int pageIndex, int flag) {
        this.manager = manager;
        this.pageIndex = pageIndex;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            synchronized (DownloadQueueManager.getInstance()) {
                // 广播状态
                manager.broadcastMediaStatus(2, this.pageIndex, this.flag);

                // 如果正在运行的任务ID跟传入的一致,则广播PDF进度
                if (manager.downloadThread != null && manager.downloadThread.getState() != Thread.State.TERMINATED) {
                    // Reached only while the worker is alive. If it is not, or its task has
                    // another id, only the status broadcast above happens.
                    DownloadInfo info = manager.downloadThread.currentTask();

                    if (info != null && info.bookId == this.pageIndex) {
                        manager.downloadThread.broadcastPdfProgress(this.pageIndex, this.flag);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
