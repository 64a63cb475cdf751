/*
 * Receives the outcome of ApiClient.getCategoryBook for a LoadPageTask: onSuccess shows the
 * activity's network error, and onFailure hands the fragment's tag and message to
 * MoreWorker.loadMore.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.async.MoreWorker;
import com.bravano.vvportal.callback.ResultListener;

class LoadPageCallback implements ResultListener {
    final LoadPageTask task;

    LoadPageCallback(LoadPageTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        task.fragment.activity.showNetworkError();
    }

    @Override
    public void onFailure(String message) {
        MoreWorker.loadMore(task.fragment.volleyTag, message);
    }
}
