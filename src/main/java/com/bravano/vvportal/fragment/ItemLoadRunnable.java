/*
 * Requests category books for the fragment's bookId at the given offset, with the refresh flag and
 * fragTag, and gets the reply through an ItemLoadCallback.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;

class ItemLoadRunnable implements Runnable {
    final boolean isRefresh;
    final int offset;
    final MoreFragment fragment;

    ItemLoadRunnable(MoreFragment moreFragment, int i, boolean z) {
        this.fragment = moreFragment;
        this.offset = i;
        this.isRefresh = z;
    }

    @Override
    public void run() {
        try {
            ApiClient.getCategoryBook(this.fragment.bookId, this.offset, this.isRefresh, this.fragment.fragTag, new ItemLoadCallback(this));
        } catch (Exception e) {
            // If the request throws, finishLoad is still called, just as on a reported success, so
            // the fragment is told the attempt ended.
            ErrorLogger.log(e);
            this.fragment.finishLoad();
        }
    }
}
