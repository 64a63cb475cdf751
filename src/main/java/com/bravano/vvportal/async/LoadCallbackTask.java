/*
 * Executor task that requests data by key and token only when ApiClient.isCacheExpired(7) returns
 * true. When a request is made, LoadCallback decides what follows.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;

import java.util.HashMap;

/**
 * Requests data by key when the check passes, otherwise notifies the caller.
 */
final class LoadCallbackTask implements Runnable {

    final String key;
    final HashMap params;
    final Callback callback;
    final String token;

    LoadCallbackTask(String key, HashMap params, Callback callback, String token) {
        this.key = key;
        this.params = params;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void run() {
        try {
            if (ApiClient.isCacheExpired(7)) {
                ApiClient.getBookIdBySeries(key, new LoadCallback(this), token);
            } else {
                BookshelfWorker.notifyCallback(callback);
            }
        } catch (Exception e) {
            // A request that throws still notifies the callback after logging, so the caller is
            // not left waiting on that path.
            ErrorLogger.log(e);
            BookshelfWorker.notifyCallback(callback);
        }
    }
}
