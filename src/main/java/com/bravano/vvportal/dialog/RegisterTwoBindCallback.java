/*
 * Handles the result of the register request sent by RegisterTwoFragment.retryRegister: success
 * makes the register button clickable again.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.callback.ResultListener;
import com.bravano.vvportal.async.LoginWorker;

class RegisterTwoBindCallback implements ResultListener {
    private final RegisterTwoFragment registerTwoFragment;

    RegisterTwoBindCallback(RegisterTwoFragment registerTwoFragment) {
        this.registerTwoFragment = registerTwoFragment;
    }

    @Override
    public void onSuccess() {
        this.registerTwoFragment.enableRegisterButton();
    }

    @Override
    public void onFailure(String message) {
        // pendingAccount and pendingPassword were stored just before the request was sent, so they
        // hold the values this request used.
        LoginWorker.loginAsync(message, this.registerTwoFragment.pendingAccount, this.registerTwoFragment.pendingPassword);
    }
}
