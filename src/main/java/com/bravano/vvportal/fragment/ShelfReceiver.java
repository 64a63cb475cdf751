/*
 * Routes each broadcast the fragment registers for to the fragment method that handles it, once it
 * has checked that the host activity is not destroyed. Download broadcasts change one book's
 * state, and item updates, purchases, collections, logins and logouts reload shelf data. A cleared
 * cache reloads with the update flag set, and payments update the paid item.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class ShelfReceiver extends BroadcastReceiver {
    final BookshelfFragment fragment;

    ShelfReceiver(BookshelfFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive after the activity is destroyed are dropped, before anything
        // touches the fragment's views or adapter.
        if (BroadcastHelper.isActivityDestroyed(fragment.activity)) {
            return;
        }
        String action = intent.getAction();
        // Read once for all actions but used only by "bs_success" and "bs_fail"; a missing flag
        // reads as -1 and matches no branch.
        int flag = intent.getIntExtra("key_worker_flag", -1);
        if (action != null) {
            switch (action) {
                case "quit_viewer":
                    fragment.refresh();
                    break;
                case "bs_success":
                    fragment.handleBookshelfResult(intent, flag);
                    break;
                case "bs_fail":
                    fragment.handleShelfCode(flag);
                    break;
                case "bs_return_data":
                    fragment.handleDataReturn(intent);
                    break;
                case "download_wait":
                    fragment.handleDownloadWait(intent);
                    break;
                case "download_start":
                    fragment.handleDownloadStart(intent);
                    break;
                case "download_stop":
                    fragment.handleDownloadStop(intent);
                    break;
                case "download_update_progress":
                    fragment.handleDownloadProgress(intent);
                    break;
                case "download_ok":
                    fragment.handleDownloadOk(intent);
                    break;
                // A failed download is shown as stopped and then reported as a network error.
                case "download_error":
                    fragment.handleDownloadStop(intent);
                    fragment.activity.showNetworkError();
                    break;
                case "login_success":
                    fragment.onLoginSuccess();
                    break;
                case "logout_success":
                    fragment.onLogoutSuccess();
                    break;
                case "has_got_purchase":
                    fragment.requestBookshelfData(false);
                    break;
                case "rec_refresh_data_to_bs":
                    fragment.requestBookshelfData(false);
                    break;
                case "add_coll_to_bs":
                    fragment.requestBookshelfData(false);
                    break;
                case "update_not_exist_item_success":
                case "update_item_success":
                    fragment.requestBookshelfData(false);
                    break;
                // Unlike the other reloads, a cleared cache asks for data with the update flag
                // set.
                case "clear_cache_success":
                    fragment.requestBookshelfData(true);
                    break;
                case "book_pay_success":
                case "series_pay_success":
                    // Both id and type must be present; either missing reads as -1 and the
                    // broadcast is ignored.
                    int id = intent.getIntExtra("key_detail_item_id", -1);
                    int type = intent.getIntExtra("key_detail_item_type", -1);
                    if (id != -1 && type != -1) {
                        fragment.updateItemState(id, type);
                    }
                    break;
            }
        }
    }
}
