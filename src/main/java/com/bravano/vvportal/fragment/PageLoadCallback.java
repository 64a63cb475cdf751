/*
 * Result listener for PageLoadRunnable's series request. onSuccess ends the load with finishLoad,
 * and onFailure forwards the received string to MoreWorker.loadMore under fragTag.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.MoreWorker;

class PageLoadCallback implements ResultListener {
    final PageLoadRunnable runnable;

    PageLoadCallback(PageLoadRunnable pageLoadRunnable) {
        this.runnable = pageLoadRunnable;
    }

    @Override
    public void onSuccess() {
        this.runnable.fragment.finishLoad();
    }

    @Override
    public void onFailure(String s) {
        MoreWorker.loadMore(this.runnable.fragment.fragTag, s);
    }
}
