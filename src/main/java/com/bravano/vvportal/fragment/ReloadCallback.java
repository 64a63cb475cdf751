/*
 * Receives the outcome of the category request that ReloadTask starts. A failure passes the
 * returned category string to DiscoveryLoader.queueDiscoveryLoad.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.DiscoveryLoader;

class ReloadCallback implements ResultListener {

    final ReloadTask task;

    ReloadCallback(ReloadTask task) {
        this.task = task;
    }

    public void onSuccess()
    {
        task.fragment.onLoadFailed();
    }

    public void onFailure(String category)
    {
        DiscoveryLoader.queueDiscoveryLoad(category);
    }
}
