/*
 * Result listener for ItemLoadRunnable's category request. onSuccess ends the fragment's load with
 * finishLoad, and onFailure passes the received string to MoreWorker.loadMore under the fragment's
 * fragTag.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.MoreWorker;

class ItemLoadCallback implements ResultListener {
    final ItemLoadRunnable runnable;

    ItemLoadCallback(ItemLoadRunnable itemLoadRunnable) {
        this.runnable = itemLoadRunnable;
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
