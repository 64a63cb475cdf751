package com.bravano.vvportal.db;

import com.bravano.vvportal.dao.LocalDataStore;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookInfo;

/**
 * Stores the member's basic profile through LocalDataStore on the executor; any exception is
 * logged only.
 */
final class RemoveBookTask implements Runnable {
    final BookInfo bookInfo;

    RemoveBookTask(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public void run() {
        try {
            LocalDataStore.getInstance().updateMemberBasicInfo(bookInfo);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
