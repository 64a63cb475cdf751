/*
 * Sends a failed updated-media request to BookApi.reportFailure, which passes it to the callback
 * and logs the Volley error.
 */
package com.bravano.vvportal.download2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.callback.ResultListener;

class UpdatedMediaErrorListener implements Response.ErrorListener {
    final ResultListener callback;
    final BookApi api;

    UpdatedMediaErrorListener(BookApi api, ResultListener callback) {
        this.api = api;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        api.reportFailure(callback, error);
    }
}
