/*
 * HTTP response handler for the bindPhoneNumber call made by RegisterOneFragment.register. On
 * success the raw response body goes to RegisterWorker.uploadAvatar with flag 45, the value that
 * RegisterResultReceiver's third branch checks. On failure the register button is re-enabled
 * directly.
 */
package com.bravano.vvportal.dialog;

import cz.msebera.android.httpclient.Header;

import com.bravano.vvportal.async.RegisterWorker;

class ValidateCodeCallback extends com.loopj.android.http.AsyncHttpResponseHandler {
    final RegisterOneFragment fragment;

    ValidateCodeCallback(RegisterOneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        RegisterWorker.uploadAvatar(45, responseBody);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        fragment.enableRegisterButton();
    }
}
