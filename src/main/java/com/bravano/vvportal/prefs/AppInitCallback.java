/*
 * Carries the token, app key, member key, activity type and intent suffix into the result of an
 * ApiClient.setToken call. On failure the response string is handed, together with this object, to
 * an AppInitTask on the shared executor; on success the net-fail broadcast is sent with the stored
 * type and suffix.
 */
package com.bravano.vvportal.prefs;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.callback.ResultListener;

final class AppInitCallback implements ResultListener {
    final String token;
    final String appKey;
    final String memberKey;
    final int activityType;
    final String intentSuffix;

    AppInitCallback(String token, String appKey, String memberKey, int activityType, String intentSuffix) {
        this.token = token;
        this.appKey = appKey;
        this.memberKey = memberKey;
        this.activityType = activityType;
        this.intentSuffix = intentSuffix;
    }

    @Override
    public void onSuccess() {
        AppInitFlow.broadcastNetFail(activityType, intentSuffix);
    }

    @Override
    public void onFailure(String response) {
        MyApplication.instance.executor.execute(new AppInitTask(this, response));
    }
}
