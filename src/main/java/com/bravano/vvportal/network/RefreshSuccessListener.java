/*
 * Volley success handler: the response is cast to String, so any other type throws
 * ClassCastException, and then goes to ApiClient.deliverResponse with the stored callback.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.bravano.vvportal.callback.ResultListener;

final class RefreshSuccessListener implements Response.Listener {

    final ResultListener callback;

    RefreshSuccessListener(ResultListener callback) {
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
