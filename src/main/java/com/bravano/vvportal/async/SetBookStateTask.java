/*
 * Executor task behind BookTaskManager.setBookStatus that calls
 * BookDownloadDao.deleteBookmark(classify, bookId, value). Its twin SetBookStatusTask, reached
 * from updateBookStatus, adds a bookmark instead.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.sql.SQLException;

class SetBookStateTask implements Runnable {

    final BookTaskManager manager;
    final int classify;
    final int bookId;
    final int value;

    SetBookStateTask(BookTaskManager manager, int classify, int bookId, int value) {
        this.manager = manager;
        this.classify = classify;
        this.bookId = bookId;
        this.value = value;
    }

    @Override
    public void run() {
        try {
            BookDownloadDao.getInstance().deleteBookmark(classify, bookId, value);
        } catch (SQLException e) {
            ErrorLogger.log(e);
        }
    }
}
