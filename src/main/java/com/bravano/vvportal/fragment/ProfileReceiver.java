/*
 * Routes ProfileFragment's local broadcasts to its methods, and ignores all of them once the host
 * activity is destroyed. A successful network load re-reads stored data with pager positions
 * cleared and signals a refresh; a failure ends the refresh. Returned data, login, logout, viewer
 * exit, item updates and book details each trigger a reload or a data delivery, while QR results
 * open the item or show a toast.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;
import com.zjupress.aHsBsV1.R;

class ProfileReceiver extends BroadcastReceiver {
    final ProfileFragment fragment;

    ProfileReceiver(ProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastHelper.isActivityDestroyed(fragment.bookStoreActivity)) return;

        switch (intent.getAction()) {
            case "rec_success":
                fragment.sendRecRequest(true, true, false);
                BroadcastHelper.sendRecRefreshData();
                break;
            case "rec_fail":
                fragment.handleFetchFailure();
                break;
            case "return_rec_data":
                fragment.handleDataIntent(intent);
                break;

            case "login_success":
                fragment.reloadAll();
                break;
            case "logout_success":
                fragment.reloadAll();
                break;

            case "quit_viewer":
                fragment.sendRecRequest(true, false, false);
                break;

            case "qr_worker_success":
                fragment.openScannedItem(intent);
                break;
            case "qr_worker_fail":
                fragment.bookStoreActivity.showToast(R.string.scan_failed);
                break;

            // All three actions re-read stored data without a reset or a scroll.
            case "update_item_success":
            case "update_item_list_success":
            case "has_get_book_detail":
                fragment.sendRecRequest(true, false, false);
                break;
        }
    }

}
