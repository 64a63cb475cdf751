/*
 * Maps broadcasts to DiscoverFragment calls. Index load success and failure count only when
 * key_worker_flag is 30; category data is handed over as the whole intent; a category refresh
 * calls loadData(false); login and logout both reload. Nothing runs once the host activity is
 * reported destroyed.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class IndexEventReceiver extends BroadcastReceiver {
    final DiscoverFragment fragment;

    IndexEventReceiver(DiscoverFragment indexFragment2) {
        fragment = indexFragment2;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BroadcastHelper.isActivityDestroyed(fragment.bookStoreActivity)) {
            return;
        }
        String action = intent.getAction();
        // Reads as -1 when the extra is absent, which matches neither flag check below.
        int flag = intent.getIntExtra("key_worker_flag", -1);
        if (action.equals("dis_index_success")) {
            if (flag == 30) {
                fragment.resetAndReload();
            }
        } else if (action.equals("dis_index_fail")) {
            if (flag == 30) {
                fragment.onLoadFailed();
            }
        } else if (action.equals("return_category_data")) {
            fragment.handleCategoryData(intent);
        } else if (action.equals("refresh_category_data")) {
            fragment.loadData(false);
        } else if (action.equals("login_success")) {
            fragment.reload();
        } else if (action.equals("logout_success")) {
            fragment.reload();
        }
    }
}
