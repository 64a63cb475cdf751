/*
 * Reacts to the company-info broadcasts for one AgreementFragment. Success reruns setupViews to
 * reload the page; failure and other actions change nothing.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class CompanyInfoReceiver2 extends BroadcastReceiver {
    final AgreementFragment fragment;

    CompanyInfoReceiver2(AgreementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts can arrive after the host activity is gone, and this check skips them instead
        // of touching its views.
        if(BroadcastHelper.isActivityDestroyed(fragment.activity)) return;

        switch (intent.getAction()) {
            case "get_company_info_success":
                fragment.setupViews();
                break;
            case "get_company_info_fail":
                break;
            default:
                break;
        }
    }
}
