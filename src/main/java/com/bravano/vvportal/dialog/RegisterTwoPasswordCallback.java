/*
 * Handles the result of the token-based password change. Success re-enables the register button;
 * failure passes the message to RegisterWorker.modifyPassword with flag 43, the flag
 * RegisterTwoReceiver accepts.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.RegisterWorker;

class RegisterTwoPasswordCallback implements ResultListener {
    private final RegisterTwoFragment registerTwoFragment;

    RegisterTwoPasswordCallback(RegisterTwoFragment registerTwoFragment) {
        this.registerTwoFragment = registerTwoFragment;
    }

    @Override
    public void onSuccess() {
        this.registerTwoFragment.enableRegisterButton();
    }

    @Override
    public void onFailure(String message) {
        RegisterWorker.modifyPassword(43, message);
    }
}
