/*
 * Runnable behind BookShelfTasks.saveBookAsync that passes the BookInfo to
 * LocalDataStore.upsertMember on the executor and logs any exception.
 */
package com.bravano.vvportal.db;

import com.bravano.vvportal.dao.LocalDataStore;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookInfo;

final class SaveBookTask implements Runnable {
    final BookInfo bookInfo;

    SaveBookTask(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public void run() {
        try {
            LocalDataStore.getInstance().upsertMember(bookInfo);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
