/*
 * Turns third-party login broadcasts into actions on the login page. A success result goes to
 * handleThirdLoginResult, while bind-phone, kicked-member and failure go to the page's callback.
 * Kicked, failure and set-button actions also re-enable the login buttons. Broadcasts are dropped
 * once the host activity is destroyed.
 */
package com.bravano.vvportal.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.model.BookInfo;
import com.bravano.vvportal.helper.BroadcastHelper;

class ThirdLoginReceiver extends BroadcastReceiver {
    final ThirdPartyLoginDialog dialog;

    ThirdLoginReceiver(ThirdPartyLoginDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This guard keeps a finished screen's views and callbacks from being touched.
        if (BroadcastHelper.isActivityDestroyed(dialog.activity)) return;
        String action = intent.getAction();
        // An action matching none of these branches is ignored.
        if (action.equals("third_login_success")) {
            dialog.handleThirdLoginResult(intent);
        } else if (action.equals("third_login_bind_pn")) {
            dialog.callback.onBindPhoneRequired();
        } else if (action.equals("third_login_kick_member")) {
            // The kicked member arrives as a Serializable BookInfo under "key_worker_data", the
            // same key from which handleThirdLoginResult reads an int on success.
            BookInfo pbi = (BookInfo) intent.getSerializableExtra("key_worker_data");
            dialog.callback.onMemberKicked(pbi);
            dialog.enableLoginButtons();
        } else if (action.equals("third_login_fail")) {
            dialog.callback.onLoginFailed(true);
            dialog.enableLoginButtons();
        } else if (action.equals("third_login_set_btn_true")) {
            dialog.enableLoginButtons();
        }
    }
}
