/*
 * Hands a Volley error to ApiClient.handleVolleyError together with the ResultListener stored at
 * construction; this listener does nothing with the error itself.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.callback.ResultListener;

final class ErrorResponseListener6 implements Response.ErrorListener {
    final ResultListener owner;
    ErrorResponseListener6(ResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) { ApiClient.handleVolleyError(owner, error); }
}
