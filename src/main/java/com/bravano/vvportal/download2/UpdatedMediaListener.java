/*
 * Hands the body of a successful updated-media response to BookApi.deliverText. The response
 * object is cast to String, so the request must deliver text.
 */
package com.bravano.vvportal.download2;

import com.android.volley.Response;
import com.bravano.vvportal.callback.ResultListener;

class UpdatedMediaListener implements Response.Listener {
    final ResultListener callback;
    final BookApi api;

    UpdatedMediaListener(BookApi api, ResultListener callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object response) {
        handleResponse((String) response);
    }

    public void handleResponse(String text) {
        api.deliverText(callback, text);
    }
}
