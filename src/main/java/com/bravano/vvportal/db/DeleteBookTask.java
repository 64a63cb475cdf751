/*
 * Runnable behind BookShelfTasks.deleteBook that passes the id to BookDao.clearSeriesBookCount on
 * the executor and logs any exception.
 */
package com.bravano.vvportal.db;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

final class DeleteBookTask implements Runnable {
    final int id;

    DeleteBookTask(int id) {
        this.id = id;
    }

    @Override
    public void run() {
        try {
            BookDao.getInstance().clearSeriesBookCount(id);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
