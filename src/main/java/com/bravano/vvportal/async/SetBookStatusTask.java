/*
 * Executor task behind BookTaskManager.updateBookStatus that calls
 * BookDownloadDao.addBookmark(classify, bookId, value). Its twin SetBookStateTask, reached from
 * setBookStatus, deletes a bookmark instead.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.sql.SQLException;

class SetBookStatusTask implements Runnable {

    final BookTaskManager manager;
    final int classify;
    final int bookId;
    final int value;

    SetBookStatusTask(BookTaskManager manager, int classify, int bookId, int value) {
        this.manager = manager;
        this.classify = classify;
        this.bookId = bookId;
        this.value = value;
    }

    @Override
    public void run() {
        try {
            BookDownloadDao.getInstance().addBookmark(classify, bookId, value);
        } catch (SQLException e) {
            ErrorLogger.log(e);
        }
    }
}
