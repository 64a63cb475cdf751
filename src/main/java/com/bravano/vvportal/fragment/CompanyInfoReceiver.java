/*
 * Reacts to broadcasts for its AboutUsFragment. While the owner's activity is not destroyed, the
 * company-info success action makes the fragment refresh its views; the failure action and any
 * other action are ignored.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class CompanyInfoReceiver extends BroadcastReceiver {
    final AboutUsFragment owner;

    CompanyInfoReceiver(AboutUsFragment frag) {
        this.owner = frag;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The destroyed-activity check comes first so that a late broadcast never touches the
        // views of a finished screen.
        if (!BroadcastHelper.isActivityDestroyed(owner.activity)) {
            String action = intent.getAction();
            switch (action) {
                case "get_company_info_success":
                    owner.updateViews();
                    break;
                case "get_company_info_fail":
                default:
                    break;
            }
        }
    }
}
