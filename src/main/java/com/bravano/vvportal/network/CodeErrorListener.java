/*
 * Volley error handler that forwards every error, with its stored callback, to
 * ApiClient.handleVolleyError and makes no further request.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.callback.ResultListener;

final class CodeErrorListener implements Response.ErrorListener {

    final ResultListener callback;

    CodeErrorListener(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ApiClient.handleVolleyError(callback, error);
    }
}
