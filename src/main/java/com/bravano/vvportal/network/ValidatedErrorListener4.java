/*
 * Reports a Volley error through ApiClient.handleErrorResponse with the stored ResultListener.
 * When that returns true, it calls ApiClient.changePasswordByToken with the key, value, String
 * extra and owner captured at construction. Otherwise nothing more is done.
 */
package com.bravano.vvportal.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bravano.vvportal.callback.ResultListener;

final class ValidatedErrorListener4 implements Response.ErrorListener {
    final ResultListener owner;
    final String key;
    final String value;
    final String extra;
    ValidatedErrorListener4(ResultListener owner, String key, String value, String extra) {
        this.owner = owner;
        this.key = key;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(ApiClient.handleErrorResponse(owner, error)) {
            ApiClient.changePasswordByToken(key, value, extra, owner);
        }
    }
}
