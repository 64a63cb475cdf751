/*
 * Casts each Volley response to String and passes it with the stored callback to
 * ApiClient.deliverResponse; deliverResult can also be called directly with a String.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.bravano.vvportal.callback.ResultListener;

final class BindSuccessListener implements Response.Listener {

    final ResultListener callback;

    BindSuccessListener(ResultListener callback) {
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
