/*
 * Turns register_one_success and register_one_fail broadcasts into calls on RegisterOneFragment.
 * The worker flag selects which handler and button apply. On a success action, data value 1 moves
 * the flow forward, and any other value is passed to the fragment's error handlers. A fail action
 * only re-enables the matching button.
 */
package com.bravano.vvportal.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravano.vvportal.helper.BroadcastHelper;

class RegisterResultReceiver extends BroadcastReceiver {
    final RegisterOneFragment fragment;

    RegisterResultReceiver(RegisterOneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive after the host activity is destroyed are ignored before any
        // fragment state is touched.
        if(BroadcastHelper.isActivityDestroyed(fragment.activity)) {
            return;
        }
        String action = intent.getAction();
        // worker flags: 40 get code, 41 register with code, 45 validate
        int flag = intent.getIntExtra("key_worker_flag", -1);
        if (action.equals("register_one_success")) {
            if (flag == 40) {
                // A missing data extra reads as -1, which is handled like any other error code.
                int code = intent.getIntExtra("key_worker_data", -1);
                if (code != 1) {
                    fragment.handleSendCodeResult(code);
                    fragment.enableGetCodeButton();
                } else {
                    // On success the 60-second countdown starts, and get-code stays disabled until
                    // the animator ends or is cancelled.
                    fragment.countdownAnimator.start();
                    fragment.tvGetCode.setClickable(false);
                }
            } else if (flag == 41) {
                int code = intent.getIntExtra("key_worker_data", -1);
                if (code != 1) {
                    fragment.handleRegisterError(code);
                    fragment.enableRegisterButton();
                } else {
                    // pendingAccount was set by RegisterCallback.onFailure just before it called
                    // RegisterWorker.registerTwo.
                    fragment.listener.onNextStep(fragment.pendingAccount, fragment.type);
                }
            } else if(flag == 45) {
                int ret = intent.getIntExtra("key_worker_data", -1);
                if(ret != 1) {
                    fragment.handleRegisterError(ret);
                    fragment.enableRegisterButton();
                } else {
                    fragment.listener.onRegisterSuccess2(fragment.type);
                }
            }
        } else if (action.equals("register_one_fail")) {
            // A flag other than 40, 41 or 45, including the -1 default, changes nothing.
            if (flag == 40) {
                fragment.enableGetCodeButton();
            } else if (flag == 41) {
                fragment.enableRegisterButton();
            } else if(flag == 45) {
                fragment.enableRegisterButton();
            }
        }
    }
}
