/*
 * Broadcast receiver that RegisterTwoFragment registers for three actions and uses to route worker
 * results back to it. It ignores everything once the host activity is destroyed. A success with
 * flag 43 and data 1 reports the fragment's type to the listener. Any other data is shown as a
 * register error. A failure broadcast only re-enables the button. A login result acts only when
 * its status is not 1.
 */
package com.bravano.vvportal.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class RegisterTwoReceiver extends BroadcastReceiver {
    private final RegisterTwoFragment registerTwoFragment;

    RegisterTwoReceiver(RegisterTwoFragment registerTwoFragment) {
        this.registerTwoFragment = registerTwoFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(BroadcastHelper.isActivityDestroyed(this.registerTwoFragment.hostActivity)) return;
        String action = intent.getAction();
        // Defaults to -1 when the extra is absent, so a missing flag never matches 43.
        int wFlag = intent.getIntExtra("key_worker_flag", -1);

        if (action.equals("register_two_success")) {
            // 43 is the worker flag of the password request
            if (wFlag == 43) {
                // A missing extra gives -1, which takes the error path and falls through to the
                // generic register toast.
                int status = intent.getIntExtra("key_worker_data", -1);
                if (status == 1) {
                    this.registerTwoFragment.listener.onRegisterSuccess(this.registerTwoFragment.type);
                } else {
                    this.registerTwoFragment.showRegisterError(status);
                    this.registerTwoFragment.enableRegisterButton();
                }
            }
        } else if(action.equals("register_two_fail")){
            this.registerTwoFragment.enableRegisterButton();
        } else if (action.equals("login_worker_success")) {
            // Status 1 means nothing to do; every other value, including -1 for a missing extra,
            // shows a login error and frees the button.
            int status = intent.getIntExtra("key_worker_data", -1);
            if (status != 1) {
                this.registerTwoFragment.showLoginError(status);
                this.registerTwoFragment.enableRegisterButton();
            }
        }
    }
}
