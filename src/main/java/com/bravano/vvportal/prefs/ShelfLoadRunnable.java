/*
 * Parses a user-info response on an executor thread, stores the result as
 * MyApplication.instance.user and reports to AppInitFlow with the callback's flag and key. A null
 * user or any exception leads to broadcastServerFail; a parsed user leads to
 * broadcastMemberSuccess.
 */
package com.bravano.vvportal.prefs;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

/**
 * 解析用户信息并广播结果
 */
class ShelfLoadRunnable implements Runnable {
    final ShelfLoadCallback callback;
    final String response;

    ShelfLoadRunnable(ShelfLoadCallback callback, String response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            // The user is overwritten before the null check, so a response that parses to null
            // clears any stored user. If parseUserInfo throws, the earlier user stays.
            MyApplication.instance.user = ApiResponseParser.parseUserInfo(response);
            if (MyApplication.instance.user == null) {
                AppInitFlow.broadcastServerFail(callback.flag, callback.key);
            } else {
                AppInitFlow.broadcastMemberSuccess(callback.flag, callback.key);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            AppInitFlow.broadcastServerFail(callback.flag, callback.key);
        }
    }
}
