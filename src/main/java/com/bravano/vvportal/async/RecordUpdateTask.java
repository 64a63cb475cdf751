/*
 * Runnable queued by UserWorker.updateRecord that saves sign info for the key and ids. It sends no
 * broadcast, and an exception is only logged, so callers get no result either way.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/** 保存签到信息 */
final class RecordUpdateTask implements Runnable {
    final String key;
    final int bookId;
    final int pageId;
    final int index;

    RecordUpdateTask(String key, int bookId, int pageId, int index) {
        this.key = key;
        this.bookId = bookId;
        this.pageId = pageId;
        this.index = index;
    }

    @Override
    public void run() {
        try {
            ApiResponseParser.saveSignInfo(key, bookId, pageId, index);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
