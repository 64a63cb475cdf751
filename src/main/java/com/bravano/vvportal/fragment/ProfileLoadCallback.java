/*
 * Receives the outcome of ProfileLoadRunnable's page-1 request. onSuccess ends through
 * handleFetchFailure, which shows the network error and stops the refresh; onFailure passes the
 * returned JSON to RecordWorker.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.RecordWorker;

class ProfileLoadCallback implements ResultListener {
    final ProfileLoadRunnable loader;

    ProfileLoadCallback(ProfileLoadRunnable loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess() {
        loader.fragment.handleFetchFailure();
    }

    @Override
    public void onFailure(String jsonRec) {
        RecordWorker.getInstance().submitRecord(jsonRec, 0, 1, null);
    }
}
