/*
 * Runnable queued by MoreWorker.loadMore that parses a book list and broadcasts it on more_success
 * with the suffix appended, or more_fail with code 0 on any exception.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/** 加载图书列表 */
final class MoreTask implements Runnable {
    final String data;
    final String suffix;

    MoreTask(String suffix, String data) {
        this.data = data;
        this.suffix = suffix;
    }

    @Override
    public void run() {
        try {
            Object bookList = ApiResponseParser.parseBookListResponse(data);
            MoreWorker.broadcastMoreSuccess(bookList, suffix);
        } catch (Exception e) {
            ErrorLogger.log(e);
            MoreWorker.broadcastMoreFail(0, suffix);
        }
    }
}
