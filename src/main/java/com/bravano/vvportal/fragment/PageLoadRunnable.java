/*
 * Requests one page of series books for the fragment's bookId and identifier, with replies through
 * a PageLoadCallback. An exception is logged, and finishLoad is called so the attempt still ends.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;

class PageLoadRunnable implements Runnable {
    final int page;
    final MoreFragment fragment;

    PageLoadRunnable(MoreFragment moreFragment, int i) {
        this.fragment = moreFragment;
        this.page = i;
    }

    @Override
    public void run() {
        try {
            ApiClient.getSeriesBook(this.fragment.bookId, this.fragment.identifier, this.page, this.fragment.fragTag, new PageLoadCallback(this));
        } catch (Exception e) {
            ErrorLogger.log(e);
            this.fragment.finishLoad();
        }
    }
}
