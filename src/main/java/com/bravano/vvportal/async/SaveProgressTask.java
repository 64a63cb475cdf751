/*
 * Executor task behind BookTaskManager.saveProgress that stores the reading position (current,
 * rate and timestamp in seconds) for a book and type.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.sql.SQLException;

class SaveProgressTask implements Runnable {

    final BookTaskManager manager;
    final int bookId;
    final int type;
    final int current;
    final float rate;
    final long timestampSecond;

    SaveProgressTask(BookTaskManager manager, int bookId, int type,
                     int current, float rate, long timestampSecond) {
        this.manager = manager;
        this.bookId = bookId;
        this.type = type;
        this.current = current;
        this.rate = rate;
        this.timestampSecond = timestampSecond;
    }

    @Override
    public void run() {
        try {
            // The old record is deleted before the new one is saved. The two are separate calls,
            // so a failure in saveEpubReadRecord is only logged after deleteEpubReadRecord has
            // already run.
            BookDownloadDao.getInstance().deleteEpubReadRecord(bookId, type);
            BookDownloadDao.getInstance().saveEpubReadRecord(bookId, type, current, rate, timestampSecond);
        } catch (SQLException e) {
            ErrorLogger.log(e);
        }
    }
}
