/*
 * Runnable behind BookShelfTasks.updateProgress that passes the id and page number to
 * BookDao.markMessageRead on the executor, logging any exception.
 */
package com.bravano.vvportal.db;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

final class UpdateProgressTask implements Runnable {
    final int id;
    final int pageNo;

    UpdateProgressTask(int id, int pageNo) {
        this.id = id;
        this.pageNo = pageNo;
    }

    @Override
    public void run() {
        try {
            BookDao.getInstance().markMessageRead(id, pageNo);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
