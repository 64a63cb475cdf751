package com.bravano.vvportal.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.download.DownloadQueueManager;
import com.bravano.vvportal.network.ApiClient;
import com.zjupress.aHsBsV1.R;

public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
            // MyApplication.instance.networkType is overwritten before the switch runs, so each change is
            // handled once and repeated broadcasts with the same type do nothing.
            int currentNetworkType = ApiClient.getNetworkType();

            // only react when the network type differs from the last known one
            if(MyApplication.instance.networkType != currentNetworkType) {
                // update the global stored network state
                MyApplication.instance.networkType = currentNetworkType;

                switch(currentNetworkType) {
                    case 0:
                        Toast.makeText(context, R.string.sts_14022, Toast.LENGTH_SHORT).show();
                        DownloadQueueManager.getInstance().submitRefresh(true);

                        // cancel auto resume
                        MyApplication.instance.autoResume = false;
                        break;
                    case 1:
                        // refreshIfDownloadAllowed is consulted only while the download worker is
                        // alive; both must hold before a refresh is submitted.
                        if(DownloadQueueManager.getInstance().isWorkerAlive()) {
                            // if download allowed, enqueue a refresh
                            if(ApiClient.refreshIfDownloadAllowed()) {
                                DownloadQueueManager.getInstance().submitRefresh(true);
                            }
                        }
                        break;
                    case 2:
                        // Case 0 clears autoResume, so after passing through that type this branch
                        // calls scheduleNext.
                        if(!MyApplication.instance.autoResume)
                            DownloadQueueManager.getInstance().scheduleNext();
                        break;
                }
            }
        }
    }
}
