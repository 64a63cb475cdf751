/*
 * Result listener for the request that LoginFragment.doLogin sends. onSuccess makes the login
 * button clickable again and shows the network error. onFailure passes the returned message, the
 * account and the MD5-hashed password to LoginWorker.loginAsync.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.LoginWorker;

class LoginCallback implements ResultListener {

    final LoginFragment fragment;
    final String account;
    final String password;

    LoginCallback(LoginFragment fragment, String account, String password) {
        this.fragment = fragment;
        this.account = account;
        this.password = password;
    }

    @Override
    public void onSuccess() {
        fragment.setLoginButtonClickable(true);
        fragment.activity.showNetworkError();
    }

    @Override
    public void onFailure(String msg) {
        LoginWorker.loginAsync(msg, account, password);
    }

}
