/*
 * Requests user info tagged with the fragment's instanceTag and gets the reply through a
 * FetchCallback. Any exception is logged and swallowed.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;

class FetchRunnable implements Runnable {
    final boolean checkExpired;
    final PersonalFragment fragment;

    FetchRunnable(PersonalFragment personalFragment, boolean z) {
        this.fragment = personalFragment;
        this.checkExpired = z;
    }

    @Override
    public void run() {
        try {
            // With checkExpired false the request is always sent. With checkExpired true it is
            // sent only when ApiClient.isCacheExpired(3) returns true.
            if (!this.checkExpired || ApiClient.isCacheExpired(3)) {
                ApiClient.getUserInfo(this.fragment.instanceTag, new FetchCallback(this));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
