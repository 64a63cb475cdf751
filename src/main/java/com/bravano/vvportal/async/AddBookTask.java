/*
 * Runs one add-to-shelf call on the executor and reports the outcome as a suffixed detail
 * broadcast through DetailLoader. DetailLoader.queueAddBook fills the fields at construction, and
 * run reads each of them once.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.logs.ErrorLogger;

final class AddBookTask implements Runnable {
    final int type;
    final int bookId;
    final int seriesId;
    final int pageIndex;
    final String key;
    final String token;
    final int flag;
    final String suffix;

    AddBookTask(int type, int bookId, int seriesId, int pageIndex, String key, String token, int flag, String suffix) {
        this.type = type;
        this.bookId = bookId;
        this.seriesId = seriesId;
        this.pageIndex = pageIndex;
        this.key = key;
        this.token = token;
        this.flag = flag;
        this.suffix = suffix;
    }

    @Override
    public void run() {
        try {
            // addBook signals failure with -1. Any other value is sent back as the success
            // payload, boxed to a Long. The last argument is passed as null.
            long r = BookShelfTasks.addBook(type, bookId, seriesId, pageIndex, key, token, null);
            
            if (r != -1) {
                DetailLoader.broadcastDetailSuccess(this.flag, this.suffix, r);
            } else {
                DetailLoader.broadcastDetailFail(0, this.suffix, this.flag);
            }

        } catch (Exception 错误日志) {
            // Exceptions are logged and turned into the same failure broadcast, with error code 0,
            // that a -1 result produces, so listeners see a single failure path.
            ErrorLogger.log(错误日志);
            DetailLoader.broadcastDetailFail(0, this.suffix, this.flag);
        }

    }
}
