/*
 * Adapter from ResultListener to the owning task's TaskCallback: onSuccess() calls the listener's
 * onFailure(), and onFailure(data) calls onSuccess(data).
 */
package com.bravano.vvportal.async;

import com.bravano.vvportal.callback.ResultListener;

/** 签到数据网络请求回调，将结果转交给任务回调 */
class CheckedFetchCallback implements ResultListener {
    final CheckedFetchTask task;

    CheckedFetchCallback(CheckedFetchTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        task.listener.onFailure();
    }

    @Override
    public void onFailure(String data) {
        task.listener.onSuccess(data);
    }
}
