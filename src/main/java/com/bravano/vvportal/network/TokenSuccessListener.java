/*
 * Volley success handler that casts the response to String and hands it, with the stored callback,
 * to ApiClient.deliverResponse; a response that is not a String throws ClassCastException.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.bravano.vvportal.callback.ResultListener;

final class TokenSuccessListener implements Response.Listener {

    final ResultListener callback;

    TokenSuccessListener(ResultListener callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Object response) {
        deliverResult((String) response);
    }

    public void deliverResult(String response) {
        ApiClient.deliverResponse(callback, response);
    }
}
