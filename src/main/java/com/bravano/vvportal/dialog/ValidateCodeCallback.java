package com.bravano.vvportal.dialog;

import a.a.a.a.e;

import com.bravano.vvportal.async.RegisterWorker;

/**
 * Result of activation. On success the worker gets flag 45 and replies by broadcast.
 */
class ValidateCodeCallback extends com.a.a.a.g {
    final RegisterOneFragment fragment;

    ValidateCodeCallback(RegisterOneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void a(int statusCode, e[] headers, byte[] responseBody) {
        RegisterWorker.uploadAvatar(45, responseBody);
    }

    @Override
    public void a(int statusCode, e[] headers, byte[] responseBody, Throwable error) {
        // A failure unlocks the register button so the user can retry.
        fragment.enableRegisterButton();
    }
}
