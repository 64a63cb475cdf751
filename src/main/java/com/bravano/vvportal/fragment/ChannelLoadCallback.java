/*
 * Result listener that ChannelLoadTask passes to ApiClient.getPageData. Through task.owner,
 * onSuccess calls the fragment's onLoadError, and onFailure forwards the result string, the series
 * id and the volleyTag to RecordWorker.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.async.RecordWorker;
import com.bravano.vvportal.callback.ResultListener;

class ChannelLoadCallback implements ResultListener {
    final ChannelLoadTask task;

    ChannelLoadCallback(ChannelLoadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess() {
        task.owner.onLoadError();
    }

    @Override
    public void onFailure(String res) {
        RecordWorker.getInstance().submitRecord(res, -1, task.owner.series.id, task.owner.volleyTag);
    }
}
