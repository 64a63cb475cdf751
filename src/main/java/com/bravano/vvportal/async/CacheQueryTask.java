/*
 * Runnable that deletes one shelf entry through ShelfDao and reports through BookshelfWorker
 * broadcasts, passing flag through unchanged so receivers can tell requests apart.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.dao.ShelfDao;
import com.bravano.vvportal.logs.ErrorLogger;

/** 操作书架数据库并发送结果广播 */
final class CacheQueryTask implements Runnable {
    final int bookId;
    final int pageId;
    final int index;
    final int flag;

    CacheQueryTask(int bookId, int pageId, int index, int flag) {
        this.bookId = bookId;
        this.pageId = pageId;
        this.index = index;
        this.flag = flag;
    }

    @Override
    public void run() {
        try {
            // All three ids must differ from -1; if any is -1, no delete is tried and a failure
            // with code 0 is sent.
            if (bookId != -1 && pageId != -1 && index != -1) {
                int result = ShelfDao.getInstance().deleteShelfBook(bookId, pageId, index);
                // A -1 from the DAO means the delete failed; any other value goes into the success
                // broadcast with pageId and index.
                if (result != -1) {
                    BookshelfWorker.broadcastSuccess(flag, result, pageId, index);
                } else {
                    BookshelfWorker.broadcastFailure(0, flag);
                }
            } else {
                BookshelfWorker.broadcastFailure(0, flag);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            BookshelfWorker.broadcastFailure(0, flag);
        }
    }
}
