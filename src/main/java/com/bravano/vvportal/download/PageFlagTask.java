/*
 * Runnable that calls startTask for one id with the stored flag and force value while holding the
 * download queue manager's singleton lock, and logs any exception.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.logs.ErrorLogger;

class PageFlagTask implements Runnable {
    final DownloadQueueManager manager;
    final int pageIndex;
    final int flag;
    final boolean force;

    PageFlagTask(DownloadQueueManager manager, int pageIndex, int flag, boolean force) {
        this.manager = manager;
        this.pageIndex = pageIndex;
        this.flag = flag;
        this.force = force;
    }

    @Override
    public void run() {
        try {
            // The lock is taken on the singleton, not on the manager field; the two are the same
            // object only when the task was built with the singleton.
            synchronized (DownloadQueueManager.getInstance()) {
                manager.startTask(this.pageIndex, this.flag, this.force);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
