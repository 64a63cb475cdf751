/*
 * Result listener for the request that ForceLoginFragment.doLogin sends. onSuccess re-enables the
 * buttons and shows the network error. onFailure passes the returned message, the account and the
 * MD5-hashed password to LoginWorker.loginAsync.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.LoginWorker;

class ForceLoginCallback implements ResultListener {

    final ForceLoginFragment fragment;
    final String account;
    final String password;

    ForceLoginCallback(ForceLoginFragment fragment, String account, String password) {
        this.fragment = fragment;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onSuccess() {
        fragment.enableButtons();
        fragment.activity.showNetworkError();
    }

    @Override
    public void onFailure(String msg) {
        LoginWorker.loginAsync(msg, account, password);
    }
}
