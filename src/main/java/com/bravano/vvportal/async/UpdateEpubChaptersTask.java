/*
 * Executor task behind BookTaskManager.updateEpubChapters. It takes the bookmark at index n of the
 * list, fills its text from the PageTextProvider's page sub, and saves it with
 * BookDownloadDao.saveEpubBookmark for the book and classify.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.epub.model.BookmarkItem;

import java.sql.SQLException;
import java.util.ArrayList;

class UpdateEpubChaptersTask implements Runnable {

    final BookTaskManager manager;
    final ArrayList<BookmarkItem> chapters;
    final int n;
    final PageTextProvider epubPagerHolder;
    final int sub;
    final int bookId;
    final int classify;

    UpdateEpubChaptersTask(BookTaskManager manager, final ArrayList<BookmarkItem> chapters, final int n,
                           PageTextProvider epubPagerHolder, final int sub, int bookId, int classify) {
        this.manager = manager;
        this.chapters = chapters;
        this.n = n;
        this.epubPagerHolder = epubPagerHolder;
        this.sub = sub;
        this.bookId = bookId;
        this.classify = classify;
    }

    @Override
    public void run() {
        try {
            // chapters.get throws IndexOutOfBoundsException when n is outside 0 to size minus 1.
            // Only SQLException is caught, so that exception reaches the executor thread. A null
            // entry is skipped without saving.
            BookmarkItem bookmarkItem = chapters.get(n);
            if (null != bookmarkItem) {
                // The text is written into the caller's list element itself, so the caller sees it
                // even if the save then fails.
                bookmarkItem.text = epubPagerHolder.getPageText(sub);
                BookDownloadDao.getInstance().saveEpubBookmark(bookId, bookmarkItem, classify);
            }
        } catch (SQLException e) {
            ErrorLogger.log(e);
        }
    }
}
