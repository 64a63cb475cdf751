/*
 * Requests one page of a category's books from ApiClient on the executor thread, tagged with the
 * fragment's volleyTag.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;

class LoadPageTask implements Runnable {
    final CategoryFragment fragment;
    final int categoryId, page;
    final boolean reset;

    LoadPageTask(CategoryFragment fragment, int categoryId, int page, boolean reset) {
        this.fragment = fragment;
        this.categoryId = categoryId;
        this.page = page;
        this.reset = reset;
    }

    @Override
    public void run() {
        try {
            ApiClient.getCategoryBook(categoryId, page, reset, fragment.volleyTag, new LoadPageCallback(this));
        } catch (Exception e) {
            ErrorLogger.log(e);
            fragment.activity.showNetworkError();
        }
    }
}
