/*
 * Routes service-list broadcasts to ServiceFragment. A fetch failure ends loading with a network
 * error, and a fetch success sends the data request. Returned data is shown in the list. Leaving a
 * viewer or service screen reloads only if a refresh was flagged.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class ServiceBroadcastReceiver extends BroadcastReceiver {
    private final ServiceFragment fragment;

    ServiceBroadcastReceiver(ServiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dropped once the host is destroyed, since finishLoading can call into the activity.
        if (BroadcastHelper.isActivityDestroyed(fragment.activity)) {
            return;
        }

        switch (intent.getAction()) {
            case "get_service_fail":
                fragment.finishLoading(true);
                break;
            case "get_service_success":
                fragment.sendFetchBroadcast(false);
                break;
            case "return_service_data":
                fragment.handleServiceData(intent);
                break;
            case "quit_viewer":
            case "quit_service_activity":
                fragment.reloadIfNeeded();
                break;
        }
    }
}
