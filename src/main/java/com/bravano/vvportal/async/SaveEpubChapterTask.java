/*
 * Executor task behind BookTaskManager.saveEpubChapter. It calls
 * BookDownloadDao.deleteEpubBookmark with the chapter, not a save method, and the manager's flag
 * argument arrives here as classify. A SQLException is only logged.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.epub.model.EpubChapter;

import java.sql.SQLException;

class SaveEpubChapterTask implements Runnable {

    final BookTaskManager manager;
    final int bookId;
    final EpubChapter chapterItem;
    final int classify;

    SaveEpubChapterTask(BookTaskManager manager, int bookId, EpubChapter chapterItem, int classify) {
        this.manager = manager;
        this.bookId = bookId;
        this.chapterItem = chapterItem;
        this.classify = classify;
    }

    @Override
    public void run() {
        try {
            BookDownloadDao.getInstance().deleteEpubBookmark(bookId, chapterItem, classify);
        } catch (SQLException e) {
            ErrorLogger.log(e);
        }
    }
}
