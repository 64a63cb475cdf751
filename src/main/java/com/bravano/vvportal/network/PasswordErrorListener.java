/*
 * Volley error handler that hands every error, with its stored callback, to
 * ApiClient.handleVolleyError and makes no further request.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.callback.ResultListener;

final class PasswordErrorListener implements Response.ErrorListener {

    final ResultListener callback;

    PasswordErrorListener(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ApiClient.handleVolleyError(callback, error);
    }
}
