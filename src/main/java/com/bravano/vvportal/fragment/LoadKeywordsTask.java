/*
 * Background job that SearchPrimaryFragment hands to the application executor. When
 * ApiClient.isCacheExpired(6) returns true, it requests keywords under the fragment's tag with a
 * KeywordLoadCallback.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;

class LoadKeywordsTask implements Runnable {
    final SearchPrimaryFragment fragment;

    LoadKeywordsTask(SearchPrimaryFragment thisFragment) {
        this.fragment = thisFragment;
    }

    @Override
    public void run() {
        try {
            boolean expired = ApiClient.isCacheExpired(6);
            if (expired) {
                ResultListener callback = new KeywordLoadCallback(this);
                ApiClient.getKeyword(fragment.tag, callback);
            }
        } catch (Exception e) {
            // Any exception is logged here rather than propagating out of run().
            ErrorLogger.log(e);
        }
    }
}
