/*
 * Volley error handler that keeps a code. When ApiClient.handleErrorResponse returns true for the
 * error, ApiClient.getUserInfo is called with that code and the same callback; otherwise nothing
 * more happens.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.callback.ResultListener;

final class ProfileErrorListener implements Response.ErrorListener {

    final ResultListener callback;
    final String code;

    ProfileErrorListener(ResultListener callback, String code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ApiClient.handleErrorResponse(callback, error)) {
            ApiClient.getUserInfo(code, callback);
        }
    }
}
