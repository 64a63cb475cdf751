/*
 * Runnable queued by BookShelfTasks.batchDelete. It passes the id list to BookDao.deleteShelfBooks
 * on the executor and logs any exception instead of rethrowing it.
 */
package com.bravano.vvportal.db;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;

final class BatchDeleteTask implements Runnable {
    final ArrayList idList;

    BatchDeleteTask(ArrayList idList) {
        this.idList = idList;
    }

    @Override
    public void run() {
        try {
            BookDao.getInstance().deleteShelfBooks(idList);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
