/*
 * Loads a book detail on the executor, saving it to the database, and answers with a suffixed
 * detail broadcast. Any exception is logged and reported as failure code 0.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookDetail;

final class LoadBookTask2 implements Runnable {
    final String key;
    final int type;
    final int flag;
    final String suffix;

    LoadBookTask2(String key, int type, int flag, String suffix) {
        this.key = key;
        this.type = type;
        this.flag = flag;
        this.suffix = suffix;
    }

    @Override
    public void run() {
        try {
            BookDetail bookinfo2 = DetailLoader.loadBook(this.key, this.type, true);
            // The detail is broadcast whatever its position, so the receiver has to check it.
            DetailLoader.broadcastDetailSuccess(flag, suffix, bookinfo2);
        } catch (Exception e) {
            ErrorLogger.log(e);
            DetailLoader.broadcastDetailFail(0, this.suffix, this.flag);
        }
    }
}
