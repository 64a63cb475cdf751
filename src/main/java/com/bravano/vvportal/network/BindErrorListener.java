/*
 * Volley error handler that keeps account, code and password. ApiClient.handleErrorResponse sees
 * the error first, and only when it returns true does ApiClient.login run with those three values
 * and the same callback.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.callback.ResultListener;

final class BindErrorListener implements Response.ErrorListener {

    final ResultListener callback;
    final String account;
    final String code;
    final String password;

    BindErrorListener(ResultListener callback, String account, String code, String password) {
        this.callback = callback;
        this.account = account;
        this.code = code;
        this.password = password;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ApiClient.handleErrorResponse(callback, error)) {
            ApiClient.login(account, code, password, callback);
        }
    }
}
