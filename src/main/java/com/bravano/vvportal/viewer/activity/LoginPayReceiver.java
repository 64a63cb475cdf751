/*
 * Forwards the two broadcasts BaseViewerActivity registers for to its hooks. A login calls
 * onLoginSuccess. A purchase calls onItemPurchased with the item id, or -1 when the extra is
 * missing. Other actions are ignored.
 */
package com.bravano.vvportal.viewer.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LoginPayReceiver extends BroadcastReceiver {
    final BaseViewerActivity activity;

    LoginPayReceiver(BaseViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        switch (action) {
            case "viewer_login_success":
                activity.onLoginSuccess();
                break;
            case "viewer_book_pay_success":
                // 购买的是哪一本书
                int detailId = intent.getIntExtra("key_detail_item_id", -1);
                activity.onItemPurchased(detailId);
                break;
            default:
                break;
        }
    }
}
