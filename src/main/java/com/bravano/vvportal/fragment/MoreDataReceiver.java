/*
 * Receives the load results for one MoreFragment. The success and failure actions carry the
 * fragment's fragTag as a suffix, so each fragment picks up only its own results. It also
 * refreshes the list after a login or logout.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

import java.util.ArrayList;

class MoreDataReceiver extends BroadcastReceiver {
    final MoreFragment fragment;

    MoreDataReceiver(MoreFragment moreFragment) {
        this.fragment = moreFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BroadcastHelper.isActivityDestroyed(this.fragment.activity)) {
            String action = intent.getAction();
            if (action.equals("more_success" + this.fragment.fragTag)) {
                ArrayList list = (ArrayList) intent.getSerializableExtra("key_worker_data");
                // An empty page sets noMore, which stops LoadMoreScrollListener2 from calling
                // retryLoad again.
                if (list.size() == 0) {
                    this.fragment.noMore = true;
                }
                // Page 0 replaces the adapter's books. A later page is appended: with 20 rows
                // shown, startPosition is 20, and the posted runnable scrolls to row 20 after the
                // list updates.
                if (this.fragment.pageIndex == 0) {
                    this.fragment.adapter.setBooks(list);
                } else {
                    // position of the first appended item
                    int startPosition = this.fragment.adapter.getItemCount();
                    this.fragment.adapter.appendBooks(list);
                    this.fragment.recyclerView.post(new NotifyInsertedRunnable(this, startPosition));
                }
                this.fragment.pageIndex++;
                // For type 1 or 2, reaching the end calls load with the current item count, for
                // example load(35) when 35 items are shown.
                if (this.fragment.noMore && (this.fragment.type == 1 || this.fragment.type == 2)) {
                    this.fragment.load(this.fragment.adapter.getItemCount());
                }
                this.fragment.clearLoading();
                this.fragment.cancelToast();
            } else if (action.equals("more_fail" + this.fragment.fragTag)) {
                this.fragment.cancelToast();
                this.fragment.finishLoad();
            } else if (action.equals("login_success")) {
                this.fragment.refresh();
            } else if (action.equals("logout_success")) {
                this.fragment.refresh();
            }
        }
    }
}
