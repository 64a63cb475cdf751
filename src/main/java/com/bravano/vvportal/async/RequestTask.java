/*
 * Carries the arguments of DetailLoader.queueRequest to ApiClient.getBookInfo on the executor. The
 * result reaches the caller only through the supplied ResultListener.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;

final class RequestTask implements Runnable {
    final boolean isSeries;
    final int type;
    final String key;
    final String userKey;
    final int code;
    final String extra;
    final ResultListener callback;

    RequestTask(boolean isSeries, int type, String key, String userKey, int code, String extra, ResultListener callback) {
        this.isSeries = isSeries;
        this.type = type;
        this.key = key;
        this.userKey = userKey;
        this.code = code;
        this.extra = extra;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            ApiClient.getBookInfo(isSeries, type, key, userKey, code, extra, callback);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }
}
