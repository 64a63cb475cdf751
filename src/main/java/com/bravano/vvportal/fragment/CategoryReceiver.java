/*
 * Handles the broadcasts CategoryFragment registers for: a successful page fills or extends the
 * grid and advances morePage, a failure shows the network error, and login or logout reloads from
 * page 0.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.bravano.vvportal.helper.BroadcastHelper;

import java.util.ArrayList;

class CategoryReceiver extends BroadcastReceiver {
    final CategoryFragment fragment;

    CategoryReceiver(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Everything is ignored once the host activity is destroyed.
        if (!BroadcastHelper.isActivityDestroyed(fragment.activity)) {
            String action = intent.getAction();
            if (action.equals("more_success" + fragment.volleyTag)) {
                ArrayList list = (ArrayList) intent.getSerializableExtra("key_worker_data");
                // An empty page marks the end, but morePage still advances below.
                if (list.size() == 0) {
                    fragment.noMoreData = true;
                }

                if (fragment.morePage == 0) {
                    fragment.bookAdapter.setItems(list);
                } else {
                    // The count is taken before adding, so with 20 items and 10 new ones the list
                    // scrolls to position 20, the first new book; posting delays the scroll until
                    // the list handles its next message.
                    int itemCount = fragment.bookAdapter.getItemCount();
                    fragment.bookAdapter.addItems(list);
                    fragment.bookList.post(new ScrollToPositionTask(this, itemCount));
                }
                fragment.morePage++;
                if (fragment.noMoreData) {
                    // getSpanCount returns only 1 or 2, so whenever the end is reached this calls
                    // fetchBooks with the current item count.
                    int spanCount = fragment.getSpanCount();
                    if (spanCount == 1 || spanCount == 2) {
                        fragment.fetchBooks(fragment.bookAdapter.getItemCount());
                    }
                }
                fragment.clearLoading();
                fragment.cancelToast();
            } else if (action.equals("more_fail" + fragment.volleyTag)) {
                fragment.cancelToast();
                fragment.activity.showNetworkError();
            } else if (action.equals("login_success")) {
                fragment.refresh();
            } else if (action.equals("logout_success")) {
                fragment.refresh();
            }
        }
    }
}
