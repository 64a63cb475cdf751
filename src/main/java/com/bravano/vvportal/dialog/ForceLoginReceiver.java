/*
 * Broadcast receiver that applies login outcomes to ForceLoginFragment. Account-login results
 * either report success or re-enable the buttons and show an error. QQ-login actions are forwarded
 * to the fragment or its listener, and most of them also re-enable the buttons and refresh the
 * listener's buttons.
 */
package com.bravano.vvportal.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.model.BookInfo;

class ForceLoginReceiver extends BroadcastReceiver{

    final ForceLoginFragment fragment;

    ForceLoginReceiver(ForceLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive after the host activity is gone are dropped, because the handlers
        // touch the fragment's views and listener.
        if (BroadcastHelper.isActivityDestroyed(fragment.activity)) {
            return;
        }
        String action = intent.getAction();
        if (action.equals("login_worker_success")) {
            //server result
            int data = intent.getIntExtra("key_worker_data", -1);
            //username and password
            String account = intent.getStringExtra("key_login_account");
            String password = intent.getStringExtra("key_login_pwd");

            // Code 1 is success and leaves the buttons disabled. Code 1216 hands the account and
            // password to the listener. Any other code, or a missing one read as -1, shows the
            // error message.
            if (data == 1) {
                fragment.listener.onLoginSuccess();
            } else if (data == 1216) {
                fragment.listener.onLoginWithAccount(account, password);
                fragment.enableButtons();
            } else {
                fragment.showLoginError(data);
                fragment.enableButtons();
            }
        } else if (action.equals("login_worker_fail")) {
            //login fail
            fragment.showLoginError(-1);
            fragment.enableButtons();
        } else if (action.equals("third_login_success")) {
            //login with qq
            fragment.handleThirdLoginResult(intent);
        } else if (action.equals("third_login_bind_pn")) {
            fragment.listener.onBindPhone();
            fragment.listener.refreshButtons();
        } else if (action.equals("third_login_kick_member")) {
            // The kick-member payload uses the same key as the numeric result code, but here it
            // holds a serialized BookInfo.
            BookInfo bookInfo = (BookInfo) intent.getSerializableExtra("key_worker_data");

            fragment.listener.onKickMember(bookInfo);
            fragment.enableButtons();
            fragment.listener.refreshButtons();
        } else if (action.equals("third_login_fail")) {
            fragment.listener.onKickResult(true);
            fragment.enableButtons();
            fragment.listener.refreshButtons();
        } else if (action.equals("third_login_set_btn_true")) {
            fragment.enableButtons();
            fragment.listener.refreshButtons();
        }
    }

}
