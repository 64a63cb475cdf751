/*
 * Result listener for the code check started by RegisterOneFragment.registerWithCode. onSuccess
 * re-enables the register button. onFailure first copies the submitted account onto the fragment,
 * so the receiver's flag-41 branch can pass it to onNextStep, and then hands the result to
 * RegisterWorker.registerTwo.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.async.RegisterWorker;
import com.bravano.vvportal.callback.ResultListener;

class RegisterCallback implements ResultListener {
    final RegisterOneFragment fragment;
    final String pendingAccount;

    RegisterCallback(RegisterOneFragment fragment, String pendingAccount) {
        this.fragment = fragment;
        this.pendingAccount = pendingAccount;
    }

    @Override
    public void onSuccess() {
        fragment.enableRegisterButton();
    }

    @Override
    public void onFailure(String result) {
        fragment.pendingAccount = pendingAccount;
        RegisterWorker.registerTwo(41, result);
    }
}
