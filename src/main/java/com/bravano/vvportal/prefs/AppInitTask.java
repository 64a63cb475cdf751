/*
 * Runs on the shared executor after AppInitCallback.onFailure and passes the response plus the
 * callback's token, app key and member key to ApiResponseParser.saveAppConfig. A result of exactly
 * 1 sets the not-version-2.2 flag and broadcasts token success. Any other result or any exception
 * broadcasts server fail with the callback's type and suffix.
 */
package com.bravano.vvportal.prefs;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiResponseParser;

class AppInitTask implements Runnable {
    final AppInitCallback callback;
    final String token;

    AppInitTask(AppInitCallback callback, String token) {
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void run() {
        try {
            int result = ApiResponseParser.saveAppConfig(token, callback.token, callback.appKey, callback.memberKey);
            if (result == 1) {
                AppPrefs.setNotVersion22(true);
                AppInitFlow.broadcastTokenSuccess(callback.activityType, callback.intentSuffix);
            } else {
                AppInitFlow.broadcastServerFail(callback.activityType, callback.intentSuffix);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            AppInitFlow.broadcastServerFail(callback.activityType, callback.intentSuffix);
        }
    }
}
