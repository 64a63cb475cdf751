/*
 * Queues discovery loads on the application executor and sends their outcome as broadcasts. Flag
 * 31 selects the rank actions, and any other flag selects the index actions.
 */
package com.bravano.vvportal.async;

import android.content.Intent;

import com.bravano.vvportal.MyApplication;
import com.bravano.vvportal.helper.BroadcastHelper;

public class DiscoveryLoader {

    public static void queueDiscoveryLoad(final String action) {
        MyApplication.instance.executor.execute(new ActionRunnable(action));
    }

    static void broadcastDiscoverySuccess(final int flag) {
        Intent broadcast = new Intent();
        // For example, flag 31 sends "dis_rank_success" and flag 5 sends "dis_index_success". The
        // flag is echoed in the extras so that receivers can tell requests apart.
        if (flag == 31) {
            broadcast.setAction("dis_rank_success");
        } else {
            broadcast.setAction("dis_index_success");
        }
        broadcast.putExtra("key_worker_flag", flag);
        BroadcastHelper.sendBroadcast(broadcast);
    }

    static void broadcastDiscoveryFail(final int status, final int flag) {
        Intent broadcast = new Intent();
        if (flag == 31) {
            broadcast.setAction("dis_rank_fail");
        } else {
            broadcast.setAction("dis_index_fail");
        }
        // Failures carry the error code alongside the flag.
        broadcast.putExtra("key_worker_error_code", status);
        broadcast.putExtra("key_worker_flag", flag);
        BroadcastHelper.sendBroadcast(broadcast);
    }
}
