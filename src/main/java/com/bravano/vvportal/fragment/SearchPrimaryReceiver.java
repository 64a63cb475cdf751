/*
 * Routes local broadcasts to a SearchPrimaryFragment while its activity is alive. A tagged keyword
 * success shows the list from the "key_worker_data" extra and a tagged failure is ignored; the
 * untagged keyword and record replies read the "key_data_frag_data" extra.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

import java.util.ArrayList;

class SearchPrimaryReceiver extends BroadcastReceiver {
    final SearchPrimaryFragment fragment;

    SearchPrimaryReceiver(SearchPrimaryFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BroadcastHelper.isActivityDestroyed(fragment.activity)) {
            String action = intent.getAction();
            // Tagged actions end with the fragment's tag, so only the instance with that tag
            // matches them.
            if (action.equals("search_keyword_success" + fragment.tag)) {
                ArrayList<String> stuff = (ArrayList<String>) intent.getSerializableExtra("key_worker_data");
                this.fragment.showKeywords(stuff);
            } else if (action.equals("search_keyword_fail" + fragment.tag)) {
            } else if (action.equals("search_return_keyword")) {
                ArrayList<String> stuff = (ArrayList<String>) intent.getSerializableExtra("key_data_frag_data");
                this.fragment.showKeywords(stuff);
            } else if (action.equals("search_return_record")) {
                ArrayList<String> stuff = (ArrayList<String>) intent.getSerializableExtra("key_data_frag_data");
                this.fragment.showRecords(stuff);
            }
        }
    }
}
