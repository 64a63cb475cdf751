/*
 * Runnable that requests the signed list through ApiClient and answers through a
 * CheckedFetchCallback wrapping this task's listener.
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.network.ApiClient;

/** 获取签到列表 */
final class CheckedFetchTask implements Runnable {
    final boolean needCheck;
    final String key;
    final int type;
    final TaskCallback listener;

    CheckedFetchTask(boolean needCheck, String key, int type, TaskCallback listener) {
        this.needCheck = needCheck;
        this.key = key;
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            boolean shouldFetch = true;
            // When needCheck is set, the fetch runs only if cache 9 has expired; otherwise nothing
            // is called and the listener hears nothing.
            if (needCheck) {
                shouldFetch = ApiClient.isCacheExpired(9);
            }

            if (shouldFetch) {
                ApiClient.getSignedList(key, type, new CheckedFetchCallback(this));
            }
        } catch (Exception e) {
            listener.onFailure();
        }
    }
}
