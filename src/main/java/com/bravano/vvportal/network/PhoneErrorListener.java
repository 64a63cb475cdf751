/*
 * Volley error handler that keeps an account. ApiClient.handleErrorResponse processes the error
 * with the callback first, and only when it returns true is ApiClient.logout called with that
 * account and the same callback.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.callback.ResultListener;

final class PhoneErrorListener implements Response.ErrorListener {

    final ResultListener callback;
    final String account;

    PhoneErrorListener(ResultListener callback, String account) {
        this.callback = callback;
        this.account = account;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ApiClient.handleErrorResponse(callback, error)) {
            ApiClient.logout(account, callback);
        }
    }
}
