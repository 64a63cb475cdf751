/*
 * Runs on the application executor and requests page 1 under the fragment's tag. With forceGet
 * false the request always goes out; with true, only when cache slot 0 has expired. Any exception
 * ends the refresh with the network error and is logged.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.logs.ErrorLogger;
import com.bravano.vvportal.network.ApiClient;

class ProfileLoadRunnable implements Runnable {
    final ProfileFragment fragment;
    final boolean forceGet;

    ProfileLoadRunnable(ProfileFragment fragment, boolean forceGet) {
        this.fragment = fragment;
        this.forceGet = forceGet;
    }

    @Override
    public void run() {
        try {
            if (!forceGet || ApiClient.isCacheExpired(0)) {
                ApiClient.getPageData(fragment.tag, 1, new ProfileLoadCallback(this));
            }
        } catch (Exception e) {
            fragment.handleFetchFailure();
            ErrorLogger.log(e);
        }
    }
}
