/*
 * Runnable that waits half a second and then, for each BookItem in the list whose level is 1 or 4,
 * asks the download queue manager to stop that book's task with the stored flag.
 */
package com.bravano.vvportal.download;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;

import java.sql.SQLException;
import java.util.ArrayList;

class DeferredRefreshTask implements Runnable {
    final DownloadQueueManager manager;
    final ArrayList pages;
    final int flag;

    DeferredRefreshTask(DownloadQueueManager manager, ArrayList pages, int flag) {
        this.manager = manager;
        this.pages = pages;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            // An interruption is only logged; the stop loop below still runs.
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
            ErrorLogger.log(ex);
        }

        try {
            for (Object obj : this.pages) {
                // Each element is cast to BookItem; a ClassCastException is not caught by the
                // SQLException handler below.
                BookItem item = (BookItem) obj;
                if (item.level == 1 || item.level == 4) {
                    manager.stopTask(item.id, this.flag);
                }
            }
        } catch (SQLException ex) {
            ErrorLogger.log(ex);
        }
    }
}
