/*
 * Routes download and payment broadcasts to the package-visible handlers of
 * BookshelfSeriesFragment. Nothing is routed once the helper reports the fragment's activity as
 * destroyed. A stop and an error both mark the book as waiting. A payment success clears the
 * pending purchase.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class DownloadStatusReceiver extends BroadcastReceiver {
    final BookshelfSeriesFragment fragment;

    DownloadStatusReceiver(BookshelfSeriesFragment fragment) { this.fragment = fragment; }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checked first because the handlers touch the adapter and views, and they must not run
        // after the activity has been torn down.
        if (BroadcastHelper.isActivityDestroyed(fragment.activity)) return;
        switch (intent.getAction()) {
            case "download_start":
                fragment.handleDownloadStart(intent);
                break;
            case "download_stop":
            case "download_error":
                fragment.handleDownloadStop(intent);
                break;
            case "download_update_progress":
                fragment.handleDownloadProgress(intent);
                break;
            case "download_ok":
                fragment.handleDownloadOk(intent);
                break;
            case "download_wait":
                fragment.handleDownloadWait(intent);
                break;
            case "book_pay_success":
                // The item id is only checked against -1. Any real id clears the single pending
                // position, whichever item was paid for.
                int itemId = intent.getIntExtra("key_detail_item_id", -1);
                if (itemId != -1) {
                    fragment.clearPendingItem();
                }
                break;
        }
    }
}
