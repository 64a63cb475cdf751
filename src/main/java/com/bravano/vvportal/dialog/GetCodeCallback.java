/*
 * Result listener for the code request from RegisterOneFragment.requestCode: onSuccess re-enables
 * the get-code button, and onFailure passes the result to RegisterWorker.registerOne with flag 40.
 */
package com.bravano.vvportal.dialog;

import com.bravano.vvportal.async.RegisterWorker;
import com.bravano.vvportal.callback.ResultListener;

class GetCodeCallback implements ResultListener {
    final RegisterOneFragment fragment;

    GetCodeCallback(RegisterOneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        fragment.enableGetCodeButton();
    }

    @Override
    public void onFailure(String result) {
        RegisterWorker.registerOne(40, result);
    }
}
