/*
 * Runnable that fetches messages for a book newer than the stored message time and answers through
 * a RecordFetchCallback wrapping the listener.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.network.ApiClient;
import com.bravano.vvportal.prefs.AppPrefs;

/** 查询指定时间之后的记录列表 */
final class RecordFetchTask implements Runnable {
    final boolean needCheck;
    final int bookId;
    final String key;
    final TaskCallback listener;

    RecordFetchTask(boolean needCheck, int bookId, String key, TaskCallback listener) {
        this.needCheck = needCheck;
        this.bookId = bookId;
        this.key = key;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            boolean shouldFetch = true;
            // With needCheck set, the request goes out only when cache 4 has expired; otherwise
            // the listener gets no call.
            if (needCheck) {
                shouldFetch = ApiClient.isCacheExpired(4);
            }

            if (shouldFetch) {
                // The time is read for this book from AppPrefs just before the request.
                long msgTime = AppPrefs.getMsgTime(bookId);
                ApiClient.getMessage(key, bookId, msgTime, new RecordFetchCallback(this));
            }
        } catch (Exception e) {
            listener.onFailure();
        }
    }
}
