/*
 * Executor task behind BookTaskManager.loadBook; it does nothing without a logged-in user. Mode 1
 * asks the download queue to download book id at once. Any other mode loads the series with that
 * id from BookDao and queues its books through the manager's refreshCache, which posts a second
 * task.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.Series;

class LoadBookTask implements Runnable {

    final BookTaskManager manager;
    final int mode;
    final int id;
    final int type;

    LoadBookTask(BookTaskManager manager, int mode, int id, int mediaId) {
        this.manager = manager;
        this.mode = mode;
        this.id = id;
        // The constructor's mediaId is stored as type and passed to downloadNow.
        this.type = mediaId;
    }

    @Override
    public void run() {
        if (MyApplication.instance.user != null) {
            if (mode == 1) {
                DownloadQueueManager.getInstance().downloadNow(id, type, MyApplication.instance.user.id, true, false);
            } else {
                try {
                    Series series = BookDao.getInstance().loadSeries(id, 1,
                            false, "", true, -1);
                    manager.refreshCache(series.mBooks);
                } catch (Exception e) {
                    // Only the series path is guarded; an exception from downloadNow reaches the
                    // executor.
                    ErrorLogger.log(e);
                }
            }
        }
    }
}
