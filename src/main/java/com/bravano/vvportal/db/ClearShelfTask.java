/*
 * Runnable behind BookShelfTasks.clearShelf that calls BookDao.deleteSearchRecords on the executor
 * and logs any exception.
 */
package com.bravano.vvportal.db;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

final class ClearShelfTask implements Runnable {
    @Override
    public void run() {
        try {
            BookDao.getInstance().deleteSearchRecords();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
