/*
 * Executor task behind BookTaskManager.refreshCache. With a logged-in user, it enqueues the list's
 * books in the download queue.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookItem;

import java.util.ArrayList;

class RefreshCacheListTask implements Runnable {

    final BookTaskManager manager;
    final ArrayList<BookItem> resourceList;

    RefreshCacheListTask(BookTaskManager manager, ArrayList<BookItem> resourceList) {
        this.manager = manager;
        this.resourceList = resourceList;
    }

    @Override
    public void run() {
        if (MyApplication.instance.user != null) {
            DownloadQueueManager qm = DownloadQueueManager.getInstance();
            try {
                qm.enqueueItems(resourceList);
            } catch (Exception e) {
                ErrorLogger.log(e);
                // If enqueueing throws, the whole list is cancelled for the current user after
                // logging.
                qm.cancelItems(resourceList, MyApplication.instance.user.id);
            }
        }
    }
}
