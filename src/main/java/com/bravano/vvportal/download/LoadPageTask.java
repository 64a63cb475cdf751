/*
 * Runnable that looks up a task by id, first in the pending queue and then in the waiting queue.
 * It clears the task's open flag and, for unencrypted tasks only, removes the task from the
 * manager.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

class LoadPageTask implements Runnable {
    final DownloadQueueManager owner;
    final int pageIndex;

    LoadPageTask(DownloadQueueManager owner, int pageIndex) {
        this.owner = owner;
        this.pageIndex = pageIndex;
    }

    @Override
    public void run() {
        try {
            DownloadInfo info = owner.findPendingTask(this.pageIndex);

            // The waiting queue is searched only when the id is not pending, so the pending entry
            // wins when an id is in both.
            if (info == null) {
                info = owner.findWaitingTask(this.pageIndex);
            }

            if (info != null) {
                info.openFlag = false;

                // An encrypted task keeps its place in the queue; only its openFlag changes.
                if (!info.encrypted) {
                    owner.removeTask(this.pageIndex, info.bodyStart, true);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
