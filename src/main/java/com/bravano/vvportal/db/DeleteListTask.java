/*
 * Runnable behind BookShelfTasks.deleteListAsync, which queues it only for a non-empty list. It
 * passes the list to BookDao.saveKeywords and logs any exception.
 */
package com.bravano.vvportal.db;

import com.bravano.vvportal.dao.BookDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.util.ArrayList;

final class DeleteListTask implements Runnable {
    final ArrayList bookList;

    DeleteListTask(ArrayList bookList) {
        this.bookList = bookList;
    }

    @Override
    public void run() {
        try {
            BookDao.getInstance().saveKeywords(bookList);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
