/*
 * Result listener for FetchRunnable's user info request. onSuccess shows the host's network error,
 * and onFailure passes the string it receives to UserWorker.updatePersonal.
 */
package com.bravano.vvportal.fragment;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.UserWorker;

class FetchCallback implements ResultListener {
    final FetchRunnable runnable;

    FetchCallback(FetchRunnable fetchRunnable) {
        this.runnable = fetchRunnable;
    }

    @Override
    public void onSuccess() {
        this.runnable.fragment.host.showNetworkError();
    }

    @Override
    public void onFailure(String s) {
        UserWorker.updatePersonal(80, s);
    }
}
