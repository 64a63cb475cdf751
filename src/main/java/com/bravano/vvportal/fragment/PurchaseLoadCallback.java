/*
 * Receives the outcome of PurchaseLoadRunnable's purchase-record request. onSuccess ends the
 * fragment's load and shows the network error only when finishActivity is set; onFailure passes
 * the returned JSON and the user id to UserWorker.queryPersonal.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.UserWorker;

class PurchaseLoadCallback implements ResultListener {
    final PurchaseLoadRunnable loader;

    PurchaseLoadCallback(PurchaseLoadRunnable loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess() {
        loader.fragment.handleLoadDone(loader.finishActivity);
    }

    @Override
    public void onFailure(String jsonForCache) {
        UserWorker.queryPersonal(82, loader.userId, jsonForCache);
    }
}
