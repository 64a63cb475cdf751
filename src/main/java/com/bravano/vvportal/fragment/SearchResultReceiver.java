/*
 * Updates a SearchResultFragment from local broadcasts while its activity is alive. A tagged
 * success loads the books from the "key_worker_data" extra into the adapter and shows their count,
 * a tagged failure shows a network error, and login or logout repeats the last search.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.bravano.vvportal.helper.BroadcastHelper;
import com.bravano.vvportal.helper.TextViewHelper;
import com.zjupress.aHsBsV1.R;

import java.util.ArrayList;

class SearchResultReceiver extends BroadcastReceiver {
    final SearchResultFragment fragment;

    SearchResultReceiver(SearchResultFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BroadcastHelper.isActivityDestroyed(this.fragment.activity)) {
            String action = intent.getAction();
            if (action.equals("search_search_success" + fragment.tag)) {
                ArrayList data = (ArrayList) intent.getSerializableExtra("key_worker_data");
                // A null list leaves the previous books and count unchanged.
                if (data != null) {
                    this.fragment.adapter.setBooks(data);
                    Resources res = this.fragment.getResources();
                    // The count string takes the list size; for example, 12 books format sts_19016
                    // with 12.
                    String content = String.format(res.getString(R.string.sts_19016), data.size());
                    TextViewHelper.setTextOrEmpty(this.fragment.countText, content);
                }
            } else if (action.equals("search_search_fail" + fragment.tag)) {
                this.fragment.activity.showNetworkError();
            } else if (action.equals("login_success")) {
                // 重新搜索
                fragment.searchAgain();
            } else if (action.equals("logout_success")) {
                // 重新搜索
                fragment.searchAgain();
            }
        }
    }
}
