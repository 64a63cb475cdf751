/*
 * Runs on the app executor to request the discover categories from the server. With checkExpired
 * false the request is always sent. With true it is sent only when ApiClient.isCacheExpired(1)
 * holds. An exception reports the failure to the fragment and is logged.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;

class ReloadTask implements Runnable {
    final boolean checkExpired;
    final DiscoverFragment fragment;

    ReloadTask(DiscoverFragment fragment, boolean checkExpired) {
        this.fragment = fragment;
        this.checkExpired = checkExpired;
    }

    public void run()
    {
        try
        {
            if (!checkExpired || ApiClient.isCacheExpired(1)) {
                // The fragment's tag marks the request, so DiscoverFragment.onDestroy can cancel
                // it.
                ApiClient.getCategory(this.fragment.tag, new ReloadCallback(this));
            }
        } catch (Exception e) {
            fragment.onLoadFailed();
            ErrorLogger.log(e);
        }
    }
}
