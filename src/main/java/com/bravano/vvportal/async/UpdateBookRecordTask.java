/*
 * Executor task behind BookTaskManager.updateBookRecord. It replaces the course read record for a
 * book, type and currID with the new paragraph id and timestamp in seconds, then sets the book's
 * shelf status to readStatus.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;

import java.sql.SQLException;

class UpdateBookRecordTask implements Runnable {

    final BookTaskManager manager;
    final int bookId;
    final int type;
    final int currID;
    final int currParaID;
    final long timeStampSecond;
    final int readStatus;

    UpdateBookRecordTask(BookTaskManager manager, int bookId, int type, int currID, int currParaID, long timeStampSecond, int readStatus) {
        this.manager = manager;
        this.bookId = bookId;
        this.type = type;
        this.currID = currID;
        this.currParaID = currParaID;
        this.timeStampSecond = timeStampSecond;
        this.readStatus = readStatus;
    }

    @Override
    public void run() {
        try {
            // The delete runs before the save. A SQLException from any step is logged and stops
            // the steps after it, so a failed save also skips the shelf status update.
            BookDownloadDao.getInstance().deleteCourseReadRecord(bookId, type, currID);
            BookDownloadDao.getInstance().saveCourseReadRecord(bookId, type, currID, currParaID, timeStampSecond);
            BookShelfTasks.updateBookStatus(bookId, readStatus);
        } catch (SQLException e) {
            ErrorLogger.log(e);
        }
    }
}
