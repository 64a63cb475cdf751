/*
 * Handles a failed Volley request: ApiClient.handleErrorResponse processes the error with the
 * stored callback first, and only when it returns true is ApiClient.getConsumptionRecord issued
 * with the stored password and the same callback.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.callback.ResultListener;

final class AvatarErrorListener implements Response.ErrorListener {

    final ResultListener callback;
    final String password;

    AvatarErrorListener(ResultListener callback, String password) {
        this.callback = callback;
        this.password = password;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (ApiClient.handleErrorResponse(callback, error)) {
            ApiClient.getConsumptionRecord(password, callback);
        }
    }
}
