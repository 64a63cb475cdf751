package com.bravano.vvportal.dialog;

import com.bravano.vvportal.activity.HostActivity;
import com.bravano.vvportal.async.LoginWorker;
import com.bravano.vvportal.callback.ResultListener;

/**
 * Answer of releaseDevice, which logs the member in here: it goes through the login worker like
 * a login answer (an empty password marks a QQ member).
 */
class ReleaseDeviceCallback implements ResultListener {

    final HostActivity activity;
    final String account;
    final String password;

    ReleaseDeviceCallback(HostActivity activity, String account, String password) {
        this.activity = activity;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onSuccess() {
        activity.showNetworkError();
    }

    @Override
    public void onFailure(String response) {
        LoginWorker.loginAsync(response, account, password);
    }
}
