/*
 * Loads a book detail in the background and reports the outcome through the pay-info broadcasts.
 * Position 1 sends the detail, any other position sends that position as the error code, and an
 * exception sends 0.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.model.BookDetail;

final class BookFetchTask implements Runnable {
    final String key;
    final int type;
    final boolean online;

    BookFetchTask(String key, int type, boolean online) {
        this.key = key;
        this.type = type;
        this.online = online;
    }

    @Override
    public void run() {
        try {
            // online is passed as loadBook's saveToDb flag and again as the fromDetails extra.
            BookDetail bookDetail = DetailLoader.loadBook(key, type, online);
            if (bookDetail.position == 1) DetailLoader.broadcastBookSuccess(bookDetail, online);
            else DetailLoader.broadcastPayInfoFail(bookDetail.position);
        } catch (Exception 错误日志) {
            ErrorLogger.log(错误日志);
            DetailLoader.broadcastPayInfoFail(0);
        }

    }
}
