/*
 * Result listener for LoadKeywordsTask: onSuccess shows the host activity's network error, and
 * onFailure hands the response string, code 90 and the fragment's tag to SearchBroadcaster.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.SearchBroadcaster;

class KeywordLoadCallback implements ResultListener {
    final LoadKeywordsTask task;

    KeywordLoadCallback(LoadKeywordsTask thisObject) {
        this.task = thisObject;
    }

    @Override
    public void onSuccess() {
        task.fragment.activity.showNetworkError();
    }

    @Override
    public void onFailure(String result) {
        SearchBroadcaster.fetchKeywordResults(90, result,
                task.fragment.tag);
    }
}
