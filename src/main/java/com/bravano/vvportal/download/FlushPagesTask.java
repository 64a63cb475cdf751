/*
 * Runnable that, while holding the download queue manager's singleton lock, empties the pending
 * queue and then stops the worker. With flag true, it stops each pending task and moves it to the
 * waiting queue, along with any task the worker is running. With flag false, it drops the waiting
 * queue and the lists instead. The worker is then stopped with state 2 when the flag is true and 1
 * when it is false.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

import java.util.Iterator;

class FlushPagesTask implements Runnable {
    final DownloadQueueManager owner;
    final boolean flag;

    FlushPagesTask(DownloadQueueManager owner, boolean flag) {
        this.owner = owner;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            synchronized (DownloadQueueManager.getInstance()) {
                if (this.flag) {
                    // 将所有pending任务移到waiting队列
                    Iterator iter = owner.pendingQueue.iterator();
                    while (iter.hasNext()) {
                        DownloadInfo info = (DownloadInfo) iter.next();

                        owner.stopTask(info.bookId, info.bodyStart);
                        owner.addToWaiting(info);
                    }

                    // 如果有当前任务,也加入waiting
                    if (owner.downloadThread != null) {
                        // The current task is read before reloadLists, so it can be added to the
                        // waiting queue after the lists are rebuilt.
                        DownloadInfo current = owner.downloadThread.currentTask();

                        owner.reloadLists();

                        if (current != null) {
                            owner.addToWaiting(current);
                        }
                    }
                } else {
                    // 清空waiting队列
                    owner.waitingQueue.clear();
                    owner.clearLists();
                }

                // Both branches reach this line, so the pending queue is always empty before the
                // worker is stopped.
                owner.pendingQueue.clear();

                // 停止worker线程
                int expectedState = this.flag ? 2 : 1;
                owner.stopWorker(expectedState);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
