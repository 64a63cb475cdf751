/*
 * Runnable queued by RecordWorker.submitRecord that updates channels with the key and two ids. It
 * then calls back into the same RecordWorker for the rec_success or rec_fail broadcast, using name
 * as the suffix.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/** 提交记录 */
class RecordSubmitTask implements Runnable {
    final RecordWorker worker;
    final String key;
    final int bookId;
    final int pageId;
    final String name;

    RecordSubmitTask(RecordWorker worker, String key, int bookId, int pageId, String name) {
        this.worker = worker;
        this.key = key;
        this.bookId = bookId;
        this.pageId = pageId;
        this.name = name;
    }

    @Override
    public void run() {
        try {
            int result = ApiResponseParser.updateChannels(key, bookId, pageId);
            // Only a result of 1 counts as success; otherwise, or on an exception, the fail
            // broadcast carries code 0.
            if (result == 1) {
                worker.broadcastRecSuccess(name);
            } else {
                worker.broadcastRecFail(0, name);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            worker.broadcastRecFail(0, name);
        }
    }
}
