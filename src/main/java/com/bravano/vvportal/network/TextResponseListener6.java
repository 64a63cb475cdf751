/*
 * Turns a Volley success callback into a call to ApiClient.deliverResponse, passing the
 * String-cast response and the ResultListener stored at construction.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.bravano.vvportal.callback.ResultListener;

final class TextResponseListener6 implements Response.Listener {
    final ResultListener owner;
    TextResponseListener6(ResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Object response) { handleResponse((String) response); }

    public void handleResponse(String response) { ApiClient.deliverResponse(owner, response); }
}
