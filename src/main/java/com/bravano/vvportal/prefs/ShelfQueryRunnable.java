/*
 * Parses an app-config response on an executor thread and reports to AppInitFlow with the
 * callback's flag and key. Only a result of exactly 1 counts as success. Any other value, and any
 * exception (which is logged), leads to broadcastAppInfoFail.
 */
package com.bravano.vvportal.prefs;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/**
 * 解析响应并广播结果
 */
class ShelfQueryRunnable implements Runnable {
    final ShelfQueryCallback callback;
    final String response;

    ShelfQueryRunnable(ShelfQueryCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            if (ApiResponseParser.parseAppConfig(response) == 1) {
                AppInitFlow.broadcastAppInfoSuccess(callback.flag, callback.key);
            } else {
                AppInitFlow.broadcastAppInfoFail(callback.flag, callback.key);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            AppInitFlow.broadcastAppInfoFail(callback.flag, callback.key);
        }
    }
}
