/*
 * Routes EditInfoFragment's result broadcasts by action and by the key_worker_flag extra: flag 50
 * carries profile edits, and flag 51 carries the logout request started by modifyInfo. Missing
 * extras read as -1, which matches no branch.
 */
package com.bravano.vvportal.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class EditInfoReceiver extends BroadcastReceiver {
    final EditInfoFragment fragment;

    EditInfoReceiver(EditInfoFragment editInfoFragment) {
        fragment = editInfoFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns before reading the intent once the host activity is reported destroyed, so no
        // view is updated.
        if (BroadcastHelper.isActivityDestroyed(fragment.activity)) {
            return;
        }
        String action = intent.getAction();
        int flag = intent.getIntExtra("key_worker_flag", -1);
        if (action.equals("edit_info_success")) {
            int type = intent.getIntExtra("key_worker_data", -1);
            // For flag 50, key_worker_data 1 together with a row type in key_worker_data_2
            // refreshes that row. Value 1 with a missing row type (-1) does nothing, and any other
            // value shows the error toast.
            if (flag == 50) {
                int subType = intent.getIntExtra("key_worker_data_2", -1);
                if (type == 1) {
                    if (subType != -1) {
                        fragment.refreshInfo(subType);
                    }
                } else {
                    fragment.showError(subType);
                }
            } else if (flag == 51) {
                if (type == 1) {
                    fragment.onModifySucceeded();
                } else if (type != 1215) {
                    fragment.onModifyFailed();
                }
            }
        } else if (action.equals("edit_info_fail")) {
            int subType = intent.getIntExtra("key_worker_data_2", -1);
            if (flag == 50) {
                fragment.showError(subType);
            } else if (flag == 51) {
                fragment.onModifyFailed();
            }
        }
    }
}
