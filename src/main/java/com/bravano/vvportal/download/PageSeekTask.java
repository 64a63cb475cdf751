/*
 * Runnable that reads a two-element count-and-trial array for an id from BookDownloadDao and
 * passes both values to the worker's submitStatusAsync, while holding the manager's singleton
 * lock. The worker is prepared in the same three cases as the sibling page tasks. Here the zoom
 * field is the value passed to startTask as its flag.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.download.DownloadInfo;

import java.sql.SQLException;

class PageSeekTask implements Runnable {
    final DownloadQueueManager manager;
    final int pageIndex;
    final int zoom;
    final boolean force;

    PageSeekTask(DownloadQueueManager manager, int pageIndex, int zoom, boolean force) {
        this.manager = manager;
        this.pageIndex = pageIndex;
        this.zoom = zoom;
        this.force = force;
    }

    @Override
    public void run() {
        try {
            synchronized (DownloadQueueManager.getInstance()) {
                // Read before the worker check, so all three branches use the same values. Indexes
                // 0 and 1 are used, so a shorter array raises an exception that is caught and
                // logged by the outer handler.
                int[] stats = BookDownloadDao.getInstance().getCourseLessonCountAndTrial(this.pageIndex);

                if (manager.downloadThread == null ||
                        manager.downloadThread.getState() == Thread.State.TERMINATED) {
                    // 线程不活跃,准备任务后异步提交
                    manager.startTask(this.pageIndex, this.zoom, this.force);
                    manager.downloadThread.submitStatusAsync(stats[0], stats[1]);
                } else {
                    DownloadInfo info = manager.downloadThread.currentTask();

                    // Only when the current task's bookId equals pageIndex is startTask skipped.
                    if (info != null && info.bookId == this.pageIndex) {
                        // 任务匹配,直接异步提交
                        try {
                            manager.downloadThread.submitStatusAsync(stats[0], stats[1]);
                        } catch (SQLException ex) {
                            ErrorLogger.log(ex);
                        }
                    } else {
                        // 任务不匹配,准备任务后异步提交
                        manager.startTask(this.pageIndex, this.zoom, this.force);
                        manager.downloadThread.submitStatusAsync(stats[0], stats[1]);
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
