/*
 * Passes the arguments of DetailLoader.queueSimpleRequest to ApiClient.getSeriesInfo on the
 * executor. Results are delivered only through the given ResultListener.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;

final class SimpleRequestTask implements Runnable {
    final boolean isSeries;
    final int type;
    final String key;
    final String userKey;
    final ResultListener callback;

    SimpleRequestTask(boolean isSeries, int type, String key, String userKey, ResultListener callback) {
        this.isSeries = isSeries;
        this.type = type;
        this.key = key;
        this.userKey = userKey;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            ApiClient.getSeriesInfo(isSeries, type, key, userKey, callback);
        } catch (Exception e) {
            // An exception is logged and produces no callback from this task.
            ErrorLogger.log(e);
        }
    }
}
