/*
 * Dispatches the broadcasts that MessageFragment registers for to the fragment's handlers, and
 * ignores all of them once the host activity is destroyed. Worker and list results update the
 * adapter, and activation and payment successes toggle the independent mode. Item updates,
 * purchases, login and logout request the list again.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;
import com.zjupress.aHsBsV1.R;

/**
 * 消息界面-列表
 */

class MessageReceiver extends BroadcastReceiver {

    final MessageFragment fragment;

    MessageReceiver(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked first because every handler below touches the activity or the fragment's views.
        if (BroadcastHelper.isActivityDestroyed(fragment.activity)) return;

        switch (intent.getAction()) {
            case "personal_message_message_success":
                fragment.handleWorkerData(intent);
                break;
            case "personal_message_message_fail":
                fragment.finishLoad(true);
                break;
            case "per_return_msg":
                fragment.handleLoadedMessages(intent);
                break;
            //激活失败的响应
            case "activate_fail":
                fragment.showApiError(intent);
                break;
            //激活成功
            case "activate_success":
                fragment.activity.showToast(R.string.sts_16005);
                // On activation success the toast is shown before the mode switch.
                fragment.toggleIndependentMode();
                break;
            //购买书
            case "book_pay_success":
                fragment.toggleIndependentMode();
                break;
            //购买系列
            case "series_pay_success":
                fragment.toggleIndependentMode();
                break;
            case "update_item_success":
            case "update_item_list_success":
                // A sender can set 'update_item_list_success_not_refresh_view' to true to skip the
                // reload; when the extra is absent, the list is reloaded.
                if (!intent.getBooleanExtra("update_item_list_success_not_refresh_view", false)) {
                    fragment.requestMessages(false);
                }

                break;
            case "has_got_purchase":
                fragment.requestMessages(false);

                break;
            //消息数量-1
            case "decrease_msg_count":
                fragment.handleDecreaseIntent(intent);

                break;
            //登录成功
            case "login_success":
            //退出登录
            case "logout_success":
                fragment.requestMessages(false);
                break;
        }
    }
}
