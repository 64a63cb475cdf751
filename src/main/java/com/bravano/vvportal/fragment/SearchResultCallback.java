/*
 * Listener for one keyword search: onSuccess shows the activity's network error, while onFailure
 * deletes the stored entry for the keyword through BookShelfTasks and passes the response, code 91
 * and the fragment's tag to SearchBroadcaster.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.db.BookShelfTasks;
import com.bravano.vvportal.async.SearchBroadcaster;

class SearchResultCallback implements ResultListener {
    final SearchResultFragment fragment;
    final String keyword;

    SearchResultCallback(SearchResultFragment frag, String keyword) {
        this.fragment = frag;
        this.keyword = keyword;
    }

    @Override
    public void onSuccess() {
        fragment.activity.showNetworkError();
    }

    @Override
    public void onFailure(String result) {
        BookShelfTasks.deleteBookByKey(keyword);
        SearchBroadcaster.fetchSearchResults(91, result,
                fragment.tag);
    }
}
