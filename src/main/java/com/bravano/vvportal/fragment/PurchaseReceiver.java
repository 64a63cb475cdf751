/*
 * Routes PersonalPurchaseFragment's local broadcasts, and ignores them once the host activity is
 * destroyed. Viewer exit, item updates and new purchases ask for the list again; a list failure
 * ends the load with an error, and a returned list is applied. Download broadcasts move the row
 * with the given download id to one of three adapter states, using -1 when the id extra is
 * missing.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class PurchaseReceiver extends BroadcastReceiver {
    final PersonalPurchaseFragment fragment;

    PurchaseReceiver(PersonalPurchaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastHelper.isActivityDestroyed(fragment.activity))
            return;

        int downloadId;
        switch (intent.getAction()) {
            case "quit_viewer":
                fragment.reloadData();
                break;

            case "update_item_success":
            case "update_item_list_success":
                fragment.sendGetPurchaseBroadcast(false);
                break;

            case "has_got_purchase":
            case "alipay_success_to_purchase":
                fragment.sendGetPurchaseBroadcast(false);
                break;

            case "personal_buy_list_fail":
                fragment.handleLoadDone(true);
                break;
            case "per_return_purchase":
                fragment.handleDataIntent(intent);
                break;

            case "download_start":
                downloadId = intent.getIntExtra("key_download_id", -1);
                fragment.adapter.setStatusOne(downloadId);
                break;
            // Error and stop put the row into the same state.
            case "download_error":
            case "download_stop":
                downloadId = intent.getIntExtra("key_download_id", -1);
                fragment.adapter.setStatusTwo(downloadId);
                break;
            case "download_ok":
                downloadId = intent.getIntExtra("key_download_id", -1);
                fragment.adapter.setStatusThree(downloadId);
                break;
        }

    }
}
