/*
 * Broadcast receiver for the personal fragment that maps each action string to calls on the
 * fragment or its host. It does nothing once the host activity is destroyed, when the action is
 * null, for the two fail actions, and for any action not listed.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class MessageReceiver2 extends BroadcastReceiver {
    final PersonalFragment fragment;

    MessageReceiver2(PersonalFragment personalFragment) {
        this.fragment = personalFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BroadcastHelper.isActivityDestroyed(this.fragment.host)) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "login_success":
                        this.fragment.reload();
                        break;
                    case "get_msg_count":
                        this.fragment.loadMessageCount();
                        break;
                    case "decrease_msg_count":
                        this.fragment.decreaseMessageCount();
                        break;
                    case "personal_user_info_fail":
                        break;
                    case "personal_user_info_success":
                        this.fragment.loadUserHead();
                        this.fragment.updateAccountInfo(this.fragment.getResources());
                        break;
                    // On "been_kick" the fragment first runs onLoginChanged, then the host closes
                    // the user pages and shows the login dialog.
                    case "been_kick":
                        this.fragment.onLoginChanged();
                        this.fragment.host.closeUserPages();
                        this.fragment.host.showLoginDialog();
                        break;
                    case "personal_switch_to_purchase":
                        this.fragment.handleSwitchToPurchase(intent);
                        break;
                    // This case and "get_msg_count" both lead to loadMessageCount, so either
                    // broadcast refreshes the unread count.
                    case "personal_message_personal_success":
                        this.fragment.loadMessageCount();
                        break;
                    case "personal_message_personal_fail":
                        break;
                }
            }
        }
    }
}
