/*
 * Executor task behind BookTaskManager.markBookRead that calls BookDownloadDao.updateBgmPlayState
 * with the book id and classify. A SQLException is logged; other exceptions reach the executor.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.sql.SQLException;

class ResetBookTask implements Runnable {

    final BookTaskManager manager;
    final int bookId;
    final int classify;

    ResetBookTask(BookTaskManager manager, int bookId, int classify) {
        this.manager = manager;
        this.bookId = bookId;
        this.classify = classify;
    }

    @Override
    public void run() {
        try {
            BookDownloadDao.getInstance().updateBgmPlayState(bookId, classify);
        } catch (SQLException e) {
            ErrorLogger.log(e);
        }
    }
}
