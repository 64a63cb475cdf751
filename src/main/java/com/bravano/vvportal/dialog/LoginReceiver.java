/*
 * Broadcast receiver that applies account-login outcomes to LoginFragment. It re-enables the login
 * button and either shows an error or passes the credentials on.
 */
package com.bravano.vvportal.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class LoginReceiver extends BroadcastReceiver {

    final LoginFragment fragment;

    LoginReceiver(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive after the host activity is gone are dropped.
        if (BroadcastHelper.isActivityDestroyed(fragment.activity)) {
            return;
        }
        String action = intent.getAction();
        if (action.equals("login_worker_success")) {
            //login result
            int data = intent.getIntExtra("key_worker_data", -1);
            //get user name and password
            String account = intent.getStringExtra("key_login_account");
            String password = intent.getStringExtra("key_login_pwd");
            // Code 1216 passes the account and password to the listener. Code 1 does nothing here
            // and leaves the button blocked. Any other code, or a missing one read as -1, shows
            // the error.
            if (data == 1216) {
                fragment.listener.loginWithAccount(account, password);
                fragment.setLoginButtonClickable(true);
            } else if (data != 1) {
                //error process
                fragment.setLoginButtonClickable(true);
                fragment.showLoginError(data);
            }
        } else if (action.equals("login_worker_fail")) {
            //login fail
            fragment.showLoginError(-1);
            fragment.setLoginButtonClickable(true);
        }
    }

}
