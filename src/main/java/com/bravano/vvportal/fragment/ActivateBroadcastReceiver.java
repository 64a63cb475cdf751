/*
 * Relays activation result broadcasts to its ActivateFragment. A success shows a toast and
 * finishes activation. A failure shows an alert chosen by the result code the intent carries.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;
import com.zjupress.aHsBsV1.R;

class ActivateBroadcastReceiver extends BroadcastReceiver {
    private final ActivateFragment fragment;

    ActivateBroadcastReceiver(ActivateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both branches reach the host activity or the fragment's views, so the broadcast is
        // dropped once BroadcastHelper reports that activity destroyed.
        if (BroadcastHelper.isActivityDestroyed(fragment.activity)) {
            return;
        }

        String action = intent.getAction();
        if (action.equals("activate_success")) {
            fragment.activity.showToast(R.string.sts_16005);
            fragment.finishActivation();
        } else if (action.equals("activate_fail")) {
            fragment.showActivateResult(intent);
        }
    }
}
