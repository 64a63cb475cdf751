/*
 * Runnable behind BookShelfTasks.deleteBookByKey that passes the key to BookDao.saveSearchRecord
 * on the executor, logging any exception.
 */
package com.bravano.vvportal.db;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

final class DeleteByKeyTask implements Runnable {
    final String key;

    DeleteByKeyTask(String key) {
        this.key = key;
    }

    @Override
    public void run() {
        try {
            BookDao.getInstance().saveSearchRecord(key);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
