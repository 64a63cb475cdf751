/*
 * Broadcast receiver for SeriesChannelFragment that maps broadcasts to data requests. Reader exit
 * and item updates request the list again from stored data. A network success for this volleyTag
 * requests it with page positions cleared and then broadcasts a refresh. A failure shows the
 * error, stored data returned for this tag is applied through handleRecIntent, and login or logout
 * reloads with scrolling.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class RecDataReceiver extends BroadcastReceiver {
    final SeriesChannelFragment owner;

    RecDataReceiver(SeriesChannelFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive after the host activity is destroyed are ignored.
        if (!BroadcastHelper.isActivityDestroyed(owner.activity)) {
            final String action = intent.getAction();
            if (action.equals("quit_viewer") || action.equals("has_get_book_detail") ||
                    action.equals("update_item_success") ||
                    action.equals("update_item_list_success")) {
                // 退出阅读器或者获取了书籍详情后更新栏目
                owner.sendRecRequest(true, false, false);
            } else if (action.equals("rec_success" + owner.volleyTag)) {
                // 服务器数据获取成功
                owner.sendRecRequest(true, true, false);
                BroadcastHelper.sendRecRefreshData();
            } else if (action.equals("rec_fail" + owner.volleyTag)) {
                // 服务器数据获取失败
                owner.onLoadError();
            } else if (action.equals("return_rec_data" + owner.volleyTag)) {
                // 数据库返回数据
                owner.handleRecIntent(intent);
            } else if (action.equals("login_success") || action.equals("logout_success")) {
                owner.reloadData();
            }
        }
    }
}
