package com.bravano.vvportal.db;

import com.bravano.vvportal.dao.LocalDataStore;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookInfo;

/**
 * Stores the member's details through LocalDataStore on the executor; any exception is logged
 * only.
 */
final class UpdateBookTask implements Runnable {
    final BookInfo bookInfo;

    UpdateBookTask(BookInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public void run() {
        try {
            LocalDataStore.getInstance().updateMemberDetails(bookInfo);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
