/*
 * Volley error handler that keeps account, code, token and nickname. ApiClient.handleErrorResponse
 * processes the error with the callback first, and only when it returns true is
 * ApiClient.changePassword issued with those four values in that order and the same callback.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.callback.ResultListener;

final class ThirdLoginErrorListener implements Response.ErrorListener {

    final ResultListener callback;
    final String account;
    final String code;
    final String token;
    final String nickname;

    ThirdLoginErrorListener(ResultListener callback, String account, String code, String token, String nickname) {
        this.callback = callback;
        this.account = account;
        this.code = code;
        this.token = token;
        this.nickname = nickname;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ApiClient.handleErrorResponse(callback, error)) {
            ApiClient.changePassword(account, code, token, nickname, callback);
        }
    }
}
