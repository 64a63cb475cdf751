/*
 * Background thread that works out, for the owner's book and current page, which page data to
 * fetch, and queues it for download. PageMath.splitPages returns four lists. The fourth is turned
 * into PDF page file entries by the download DAO. All of these then go to the download queue as
 * one asynchronous batch. Any exception is logged and the thread simply ends.
 */
package com.bravano.vvportal.viewer.controls;

import com.bravano.vvportal.dao.BookDownloadDao;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.viewer.pdf.cache.PageMath;

import java.util.ArrayList;

class LoadPagesThread extends Thread {

    final AudioBaseFragment owner;

    LoadPagesThread(AudioBaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            ArrayList result = PageMath.splitPages(
                    owner.bookInfo.bookId, owner.pageIndex,
                    owner.bookInfo.pageCount, owner.bookInfo.fileName
            );
            // Each list is read by its fixed position in the result; only the fourth is passed on
            // to buildPdfPageFiles.
            ArrayList orders = (ArrayList) result.get(0);
            ArrayList types = (ArrayList) result.get(1);
            ArrayList widths = (ArrayList) result.get(2);
            ArrayList mPages = (ArrayList) result.get(3);

            ArrayList xPageUrls = BookDownloadDao.getInstance()
                    .buildPdfPageFiles(owner.bookInfo.bookId, mPages);

            // A batch is submitted only when at least one of the four lists has entries.
            if (orders.size() + types.size() + widths.size() + xPageUrls.size() > 0) {
                DownloadQueueManager.getInstance().submitAsyncBatch(owner.bookInfo.bookId, owner.bookInfo.bookType, false, orders, types, widths, xPageUrls);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
